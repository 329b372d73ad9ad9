// Stand-in for an obfuscated Firestore source (not served): b() gives the value it holds.
package w5;

public class s {
    public final Object a;

    public s(Object value) {
        this.a = value;
    }

    public Object b() {
        return a;
    }
}
