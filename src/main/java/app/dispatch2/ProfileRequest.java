package app.dispatch2;

/**
 * An account-update request: the new email, display name, photo URL and password,
 * the attributes and providers to delete, and the ID token it is sent with.
 */
public final class ProfileRequest {
    public Object email;
    public Object displayName;
    public Object photoUrl;
    public Object password;
    public Object idToken;
    public final Object deleteAttributes = new com.google.android.gms.internal.firebase_auth_api.o1_2();
    public final Object deleteProviders = new com.google.android.gms.internal.firebase_auth_api.o1_2();

    public ProfileRequest(int type) {
    }
}
