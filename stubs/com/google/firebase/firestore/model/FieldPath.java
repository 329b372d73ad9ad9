// Stand-in for Firestore's FieldPath (not served): a dotted field path; paths order segment by segment.
package com.google.firebase.firestore.model;

import java.util.List;

public final class FieldPath {
    public final List<String> segments;

    public FieldPath(List<String> segments) {
        this.segments = segments;
    }

    /** The canonical text, segments joined by dots. */
    public String a() {
        return String.join(".", segments);
    }

    /** compareTo: segment by segment, a prefix first. */
    public int d(FieldPath other) {
        int n = Math.min(segments.size(), other.segments.size());
        for (int i = 0; i < n; i++) {
            int c = segments.get(i).compareTo(other.segments.get(i));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(segments.size(), other.segments.size());
    }
}
