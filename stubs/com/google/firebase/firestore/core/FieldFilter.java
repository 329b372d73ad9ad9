// Stand-in for Firestore's FieldFilter (not served): a filter on one field path.
package com.google.firebase.firestore.core;

import com.google.firebase.firestore.model.FieldPath;

public class FieldFilter {
    public final FieldPath c;

    public FieldFilter(FieldPath field) {
        this.c = field;
    }
}
