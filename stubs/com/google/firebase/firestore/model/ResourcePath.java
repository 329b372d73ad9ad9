// Stand-in for Firestore's ResourcePath (not served): a slash-separated path of segments.
package com.google.firebase.firestore.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ResourcePath {
    public final List<String> segments;

    public ResourcePath(List<String> segments) {
        this.segments = segments;
    }

    public static ResourcePath fromString(String path) {
        // This stub keeps empty segments, such as one from a leading slash; Firestore's fromString
        // drops them and rejects any path containing a double slash.
        return new ResourcePath(new ArrayList<>(Arrays.asList(path.split("/"))));
    }

    /** The last segment. */
    public String f() {
        return segments.get(segments.size() - 1);
    }

    /** The path without its last segment. */
    public ResourcePath j() {
        return new ResourcePath(new ArrayList<>(segments.subList(0, segments.size() - 1)));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourcePath && segments.equals(((ResourcePath) o).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return String.join("/", segments);
    }
}
