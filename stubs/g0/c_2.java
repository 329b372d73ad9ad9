// Stand-in for ProfileInstaller's DiagnosticsCallback (obfuscated, not served).
package g0;

public interface c_2 {
    void d();

    void e(int code, Object data);
}
