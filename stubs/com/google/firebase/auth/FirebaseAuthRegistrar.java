// Stand-in for Firebase Auth's component registrar (not served): the Auth component of the
// container's app.
package com.google.firebase.auth;

import com.google.firebase.components.ComponentContainer;
import app.encode.QualifiedType;

import com.google.firebase.FirebaseApp;

public final class FirebaseAuthRegistrar {
    public static Object _lambda$getComponents$0(QualifiedType background, QualifiedType lightweight, QualifiedType blocking,
            QualifiedType ui, QualifiedType scheduled, ComponentContainer container) {
        return FirebaseAuth.getInstance((FirebaseApp) container.get(FirebaseApp.class));
    }
}
