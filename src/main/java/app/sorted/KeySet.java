package app.sorted;

import java.util.Iterator;
import java.util.Set;
import java.util.LinkedHashSet;

/** The document keys a target holds, in the order added. */
public final class KeySet implements Iterable {
    public final Set keys = new LinkedHashSet();

    @Override
    public Iterator iterator() {
        return new KeyIterator(keys.iterator());
    }
}
