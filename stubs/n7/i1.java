// Stand-in for gRPC's StatusRuntimeException (not served here): an unchecked exception holding its status.
package n7;

public class i1 extends RuntimeException {
    public final f1 a;

    public i1(f1 status) {
        super(status.b == null ? "code " + status.a : "code " + status.a + ": " + status.b);
        this.a = status;
    }
}
