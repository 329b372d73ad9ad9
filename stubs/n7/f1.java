// Stand-in for gRPC's Status (not served here): a numeric status code (0 OK .. 16 UNAUTHENTICATED)
// and an optional description.
package n7;

public final class f1 {
    public final int a;
    public final String b;

    public f1(int code, String description) {
        this.a = code;
        this.b = description;
    }
}
