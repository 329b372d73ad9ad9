// Stand-in for Firestore's DatabaseInfo (obfuscated, not served): e the host, b whether ssl is on.
package androidx.room;

public final class e_2 {
    public final String e;
    public final boolean b;

    public e_2(String host, boolean sslEnabled) {
        this.e = host;
        this.b = sslEnabled;
    }
}
