// Stand-in for Firestore's WriteBatch (not served): the mutations of one batch.
package com.google.firebase.firestore;

import com.google.firebase.firestore.core.FirestoreClient;

import java.util.ArrayList;

public class WriteBatch {
    public final ArrayList mutations = new ArrayList();

    /** commit(): writes the batch's mutations through the client. */
    public static Object a(WriteBatch batch, FirestoreClient client) {
        return client.write(batch.mutations);
    }
}
