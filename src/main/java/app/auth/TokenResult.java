package app.auth;

/** A reCAPTCHA token result; all null when the call goes on without verification. */
public final class TokenResult {
    public final String token;

    public TokenResult(String token, String action, String error) {
        this.token = token;
    }
}
