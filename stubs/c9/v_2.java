// Stand-in for Crashlytics' DefaultSettingsSpiCall (obfuscated, not served): b the settings URL.
package c9;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public final class v_2 {
    public final String b;

    public v_2(String url) {
        this.b = url;
    }

    public static HashMap d(f5.d_2 request) {
        HashMap<String, String> params = new HashMap<>();
        // Only two query parameters are sent here; Crashlytics also sends display_version and
        // source.
        params.put("build_version", request.osBuildVersion);
        params.put("instance", request.installationId);
        return params;
    }

    public b3.e_2 c(HashMap params) {
        return new b3.e_2(b, params);
    }

    public static void a(b3.e_2 request, f5.d_2 data) {
        // Only three headers are set here; Crashlytics also sends the client type, client version
        // and OS build headers.
        request.headers.put("X-CRASHLYTICS-GOOGLE-APP-ID", data.googleAppId);
        request.headers.put("X-CRASHLYTICS-DEVICE-MODEL", data.deviceModel);
        request.headers.put("Accept", "application/json");
    }

    /** The settings JSON of a 200, 201, 202 or 203 response; null otherwise. */
    public JSONObject e(b3.a_2 response) {
        if (response.a != 200 && response.a != 201 && response.a != 202 && response.a != 203) {
            Log.e("FirebaseCrashlytics", "Settings request failed; (status: " + response.a + ") from " + b);
            return null;
        }
        try {
            return new JSONObject(response.b);
        } catch (JSONException e) {
            Log.w("FirebaseCrashlytics", "Failed to parse settings JSON from " + b, e);
            return null;
        }
    }
}
