package app.credentials;

import app.auth.AuthService;

/** Auth credentials: the bound sign-in service and how many id-token changes it has told of. */
public final class AuthTokenSource {
    public AuthService authService;
    public int tokenCounter;
    public final Runnable idTokenListener = this::refresh;

    public synchronized void refresh() {
        tokenCounter++;
    }
}
