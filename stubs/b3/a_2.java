// Stand-in for Crashlytics' HttpResponse (obfuscated, not served): status code and body.
package b3;

public final class a_2 {
    public final int a;
    public final String b;

    public a_2(int code, String body) {
        this.a = code;
        this.b = body;
    }
}
