package app.appcheck;

import com.google.firebase.FirebaseException;

/** An App Check token as handed to other components: the token, and the error if fetching it failed. */
public final class AppCheckToken {
    public final String token;
    public final FirebaseException error;

    public AppCheckToken(String token, FirebaseException error) {
        this.token = token;
        this.error = error;
    }
}
