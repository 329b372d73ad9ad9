// Plain stand-in for Firebase Auth (sign-in is not rebuilt): one instance per app; a signed-in user's
// cached token is handed back, and a forced refresh fails as offline.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;

import java.util.HashMap;

public class FirebaseAuth {
    private static final HashMap<String, FirebaseAuth> INSTANCES = new HashMap<>();
    public zzat currentUser;

    FirebaseAuth(FirebaseApp app, zzat user) {
        this.currentUser = user;
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = INSTANCES.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth(app, null);
            INSTANCES.put(app.getName(), auth);
        }
        return auth;
    }

    public static FirebaseAuth zza(FirebaseApp app, zzat user) {
        return new FirebaseAuth(app, user);
    }

    /** Whether a user is signed in, so there is a token to refresh. */
    public boolean zzi() {
        return currentUser != null;
    }

    /** The cached token; a forced refresh needs the sign-in backend, which this stand-in cannot reach. */
    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        if (currentUser == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_NO_SIGNED_IN_USER", "No user is signed in."));
        }
        if (forceRefresh) {
            return Tasks.forException(new FirebaseNetworkException("The sign-in backend is not reachable."));
        }
        return Tasks.forResult(new GetTokenResult());
    }
}
