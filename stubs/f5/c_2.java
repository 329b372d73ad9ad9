// Stand-in for Crashlytics' settings JSON transform (obfuscated, not served).
package f5;

public interface c_2 {
    b_2 b(f2.a_2 clock, org.json.JSONObject json) throws org.json.JSONException;
}
