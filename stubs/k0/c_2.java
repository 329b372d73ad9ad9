// Stand-in for AndroidX SQLite's SupportSQLiteOpenHelper.Factory (obfuscated, not served).
package k0;

public interface c_2 {
    d_2 h(com.google.android.gms.internal.ads.zv0 configuration);
}
