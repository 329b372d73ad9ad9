// Stand-in for an obfuscated Firestore type (not served): an entry ordered by its int a (a batch id).
package v5;

public final class h_2 {
    public final int a;

    public h_2(int id) {
        this.a = id;
    }
}
