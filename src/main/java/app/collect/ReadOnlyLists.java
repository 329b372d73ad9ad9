/*
 * Hands out a new, empty ReadOnlyListBuilder on each call.
 */
package app.collect;

public final class ReadOnlyLists {
    private ReadOnlyLists() {
    }

    public static ReadOnlyListBuilder builder() {
        return new ReadOnlyListBuilder();
    }
}
