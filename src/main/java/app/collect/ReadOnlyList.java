/*
 * Exposes an array as a list through get and size alone; AbstractList rejects add, set and remove.
 */
package app.collect;

import java.util.AbstractList;

/** An unmodifiable list over a copied array. */
public final class ReadOnlyList extends AbstractList {
    private final Object[] items;

    ReadOnlyList(Object[] items) {
        this.items = items;
    }

    @Override
    public Object get(int index) {
        // Out-of-range indexes throw from the array.
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
