// Stand-in for Crashlytics' SettingsController (obfuscated, not served): c the request data, g the settings call.
package c2;

public final class m_2 {
    public final Object c;
    public final Object g;

    public m_2(f5.d_2 request, c9.v_2 call) {
        this.c = request;
        this.g = call;
    }
}
