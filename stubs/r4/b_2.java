// Plain stand-in for Firebase App Check's Play Integrity provider (not served): the App Check
// network client (c) and the back-off state (f) its challenge request uses.
package r4;

import appcheck.remote.AppCheckTokenExchanger;

import com.google.android.gms.internal.ads.u0_2;

public final class b_2 {
    public final AppCheckTokenExchanger c;
    public final u0_2 f;
    // The Play Integrity service and the cloud project number its token requests are made for.
    public com.google.android.play.core.integrity.IntegrityManager integrityManager;
    public String projectNumber;

    public b_2(AppCheckTokenExchanger c, u0_2 f) {
        this.c = c;
        this.f = f;
    }
}
