// Stand-in for Play Integrity's IntegrityManager (not served on Maven Central): the Play service
// that answers token requests is not rebuilt; whoever holds a manager answers them.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

public interface IntegrityManager {
    Task requestIntegrityToken(IntegrityTokenRequest request);
}
