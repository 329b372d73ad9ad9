// Stand-in for Firebase Auth's obfuscated signed-in user (not served): holds the user's current token.
package com.google.firebase.auth;

public class zzat {
    public String token;
}
