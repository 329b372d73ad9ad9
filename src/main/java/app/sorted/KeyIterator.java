package app.sorted;

import java.util.Iterator;

/** Iterates a KeySet, reading its keys from the source iterator. */
public final class KeyIterator implements Iterator {
    public final Iterator source;

    public KeyIterator(Iterator source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public Object next() {
        return source.next();
    }
}
