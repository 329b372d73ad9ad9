// Stand-in for Crashlytics' Settings (obfuscated, not served): expiry time, session and feature
// settings, and the on-demand backoff step.
package f5;

import com.google.android.gms.internal.ads.r5_2;
import com.google.android.gms.internal.ads.y9;

public final class b_2 implements settings.AppSettings {
    public final long a;
    public final y9 b;
    public final r5_2 c;
    public final int f;

    public b_2(long expiresAtMillis, y9 session, r5_2 features, double onDemandUploadRatePerMinute,
            double onDemandBackoffBase, int onDemandBackoffStepDurationSeconds) {
        this.a = expiresAtMillis;
        this.b = session;
        this.c = features;
        this.f = onDemandBackoffStepDurationSeconds;
    }
}
