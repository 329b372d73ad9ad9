// Stand-in for AndroidX SQLite's SupportSQLiteOpenHelper (obfuscated, not served).
package k0;

public interface d_2 {
}
