package app.auth;

/** The sign-in service other components bind to: it tells its listeners when the id token changes. */
public interface AuthService {
    void addIdTokenListener(Runnable listener);
}
