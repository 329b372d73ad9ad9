package app.async;

import com.google.firebase.firestore.FirebaseFirestoreException;

import n7.f1;
import n7.h1_2;

/** Turns a gRPC status into a FirebaseFirestoreException carrying the same code. */
public final class StatusExceptions {
    private StatusExceptions() {
    }

    public static FirebaseFirestoreException toException(f1 status) {
        h1_2 statusException = new h1_2(status);
        return new FirebaseFirestoreException(statusException.getMessage(),
                FirebaseFirestoreException.Code.values()[status.a], statusException);
    }
}
