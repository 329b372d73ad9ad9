package mfa;

import com.google.firebase.auth.FirebaseAuth;

/** The secret of a TOTP second factor being enrolled, and the session it belongs to. */
public final class TotpSecret {
    public final String sharedSecretKey;
    public final String hashAlgorithm;
    public final String sessionInfo;
    public final FirebaseAuth auth;

    public TotpSecret(String sharedSecretKey, String hashAlgorithm, String sessionInfo, FirebaseAuth auth) {
        this.sharedSecretKey = sharedSecretKey;
        this.hashAlgorithm = hashAlgorithm;
        this.sessionInfo = sessionInfo;
        this.auth = auth;
    }
}
