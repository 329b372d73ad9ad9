// Stand-in for Firestore's AggregateQuery (not served): a query and the aggregations run over it.
package com.google.firebase.firestore;

import com.google.firebase.firestore.core.FirestoreClient;

import java.util.List;

public class AggregateQuery {
    public final Object query;
    public final List aggregateFields;

    public AggregateQuery(Object query, List aggregateFields) {
        this.query = query;
        this.aggregateFields = aggregateFields;
    }

    /** get(): runs the aggregation on the client. */
    public static Object b(AggregateQuery aggregateQuery, FirestoreClient client) {
        return client.runAggregateQuery(aggregateQuery.query, aggregateQuery.aggregateFields);
    }
}
