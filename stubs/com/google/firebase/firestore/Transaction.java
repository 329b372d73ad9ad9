// Stand-in for Firestore's user-facing Transaction (not served): turns a one-document lookup into
// that document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.List;

import util.Assertions;

public class Transaction {
    public static Object a(Transaction transaction, Task task) throws Exception {
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        List documents = (List) task.getResult();
        if (documents.size() != 1) {
            Assertions.illegalState("Mismatch in docs returned from document lookup.");
        }
        return documents.get(0);
    }
}
