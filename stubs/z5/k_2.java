// Stand-in for Firestore's call credentials (obfuscated, not served).
package z5;

public class k_2 {
    public k_2(Object authProvider, Object appCheckProvider) {
    }
}
