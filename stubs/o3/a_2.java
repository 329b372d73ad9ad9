// Stand-in for Play services' ProviderInstaller (obfuscated, not served): the security provider can
// only be updated when Play services is installed.
package o3;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.e_2;
import com.google.android.gms.common.f_2;

public final class a_2 {
    public static void a(Context context) throws e_2, f_2 {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new f_2();
        }
    }
}
