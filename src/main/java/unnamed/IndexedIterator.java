/*
 * Walks a List by position from index 0 up to the size read at construction, so elements added to
 * the list later are never reached; removal through the iterator is refused.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {
    public final List source;
    public int index;
    public final int size;

    public IndexedIterator(List source) {
        this.source = source;
        this.index = 0;
        // The size is read only once here, so a list that shrinks afterwards makes the get in next
        // throw instead of ending the walk.
        this.size = source.size();
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final Object next() {
        int i = index;
        if (i >= size) {
            throw new NoSuchElementException();
        }
        index = i + 1;
        return source.get(i);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
