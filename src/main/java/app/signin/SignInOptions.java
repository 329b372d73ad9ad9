package app.signin;

/** Sign-in options; DEFAULT asks for nothing beyond the requested scopes. */
public final class SignInOptions {
    public static final SignInOptions DEFAULT = new SignInOptions();
}
