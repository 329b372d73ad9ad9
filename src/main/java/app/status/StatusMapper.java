package app.status;

import com.google.android.gms.common.api.Status;

import java.util.HashMap;

/**
 * Turns a backend error message ("CODE" or "CODE : detail") into a failure Status with the
 * matching Firebase Auth error code; unknown codes become 17499 (internal error).
 */
public final class StatusMapper {
    private static final HashMap<String, Integer> CODES = new HashMap<>();

    static {
        CODES.put("INVALID_LOGIN_CREDENTIALS", 17004);
        CODES.put("USER_DISABLED", 17005);
        CODES.put("EMAIL_EXISTS", 17007);
        CODES.put("INVALID_EMAIL", 17008);
        CODES.put("INVALID_PASSWORD", 17009);
        CODES.put("TOO_MANY_ATTEMPTS_TRY_LATER", 17010);
        CODES.put("EMAIL_NOT_FOUND", 17011);
        CODES.put("WEAK_PASSWORD", 17026);
    }

    private StatusMapper() {
    }

    public static Status toStatus(String message) {
        String text = message == null ? "" : message;
        int colon = text.indexOf(':');
        String code = (colon < 0 ? text : text.substring(0, colon)).trim();
        Integer statusCode = CODES.get(code);
        return new Status(statusCode == null ? 17499 : statusCode, text);
    }
}
