package app.collect;

import java.util.ArrayList;

/** Collects items; build() returns them as a ReadOnlyList in the order added. */
public final class ReadOnlyListBuilder {
    private final ArrayList items = new ArrayList();

    public ReadOnlyListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public ReadOnlyList build() {
        return new ReadOnlyList(items.toArray());
    }
}
