// Stand-in for Firestore's Document (not served): a document known by its key.
package com.google.firebase.firestore.model;

public interface Document {
    DocumentKey getKey();
}
