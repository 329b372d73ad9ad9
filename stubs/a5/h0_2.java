// Stand-in for an obfuscated Firestore type (not served): an entry ordered by its name a.
package a5;

public final class h0_2 implements v1_2 {
    public final String a;

    public h0_2(String name) {
        this.a = name;
    }
}
