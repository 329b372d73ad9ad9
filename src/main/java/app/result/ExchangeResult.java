package app.result;

/** The App Check server's answer to a token exchange: the token and its time to live (e.g. "3600s"). */
public final class ExchangeResult {
    public String token;
    public String ttl;
}
