package app.dispatch2;

/**
 * An account-update request of one type: the new email, display name, photo URL and password,
 * the attributes and providers to delete, and the ID token it is sent with.
 */
public final class ProfileRequest {
    public final int type;
    public Object email;
    public Object displayName;
    public Object photoUrl;
    public Object password;
    public Object idToken;
    public final Object deleteAttributes = new com.google.android.gms.internal.firebase_auth_api.o1_2();
    public final Object deleteProviders = new com.google.android.gms.internal.firebase_auth_api.o1_2();

    public ProfileRequest(int type) {
        this.type = type;
    }
}
