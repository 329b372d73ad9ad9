// Stand-in for Firestore's call credentials (obfuscated, not served): the auth and App Check token sources.
package z5;

public class k_2 {
    public final Object authProvider;
    public final Object appCheckProvider;

    public k_2(Object authProvider, Object appCheckProvider) {
        this.authProvider = authProvider;
        this.appCheckProvider = appCheckProvider;
    }
}
