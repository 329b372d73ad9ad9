// Stand-in for Firebase Auth's GetTokenResult (not served).
package com.google.firebase.auth;

public class GetTokenResult {
}
