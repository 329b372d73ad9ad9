// Stand-in for gRPC's StatusException (not served here): a checked exception holding its status.
package n7;

public class h1_2 extends Exception {
    public final f1 a;

    public h1_2(f1 status) {
        super(status.b == null ? "code " + status.a : "code " + status.a + ": " + status.b);
        this.a = status;
    }
}
