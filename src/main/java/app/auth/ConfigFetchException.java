package app.auth;

/** Fetching the reCAPTCHA configuration failed. */
public class ConfigFetchException extends Exception {
    public ConfigFetchException(String message) {
        super(message);
    }
}
