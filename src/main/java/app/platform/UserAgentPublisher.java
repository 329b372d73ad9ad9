package app.platform;

/** Supplies the "Firebase-Client" user agent string. */
public interface UserAgentPublisher {
    String getUserAgent();
}
