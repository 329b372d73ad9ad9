// Stand-in for Firestore's DocumentKey (not served): a document's path; keys order segment by segment.
package com.google.firebase.firestore.model;

public final class DocumentKey {
    public final ResourcePath path;

    public DocumentKey(ResourcePath path) {
        this.path = path;
    }

    /** compareTo: segment by segment, a prefix first. */
    public int a(DocumentKey other) {
        int n = Math.min(path.segments.size(), other.path.segments.size());
        for (int i = 0; i < n; i++) {
            int c = path.segments.get(i).compareTo(other.path.segments.get(i));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(path.segments.size(), other.path.segments.size());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentKey && path.equals(((DocumentKey) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
