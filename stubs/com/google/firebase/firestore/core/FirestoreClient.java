// Stand-in for Firestore's FirestoreClient (not served): the backend calls a query or batch makes.
// The backend itself is not rebuilt; whoever holds a client answers these calls.
package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface FirestoreClient {
    Task runAggregateQuery(Object query, List aggregateFields);

    Task write(List mutations);
}
