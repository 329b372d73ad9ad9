package app.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List helpers. */
public final class Lists {
    private Lists() {
    }

    /**
     * Copies the array into a fresh ArrayList, so changing the list leaves the array untouched.
     */
    public static List listOf(Object[] elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }
}
