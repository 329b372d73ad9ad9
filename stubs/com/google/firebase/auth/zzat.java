// Stand-in for Firebase Auth's obfuscated signed-in user (not served).
package com.google.firebase.auth;

public class zzat {
}
