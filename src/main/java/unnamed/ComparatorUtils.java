/*
 * Tells whether a collection is already ordered by a given comparator, by reading the comparator
 * the collection carries and comparing the two with equals.
 */
package unnamed;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;

public abstract class ComparatorUtils {
    public static boolean hasSameComparator(Comparator comparator, Collection collection) {
        Comparator collectionComparator;
        // getClass on both arguments throws NullPointerException early for a null comparator or
        // collection.
        comparator.getClass();
        collection.getClass();
        if (collection instanceof SortedSet) {
            collectionComparator = ((SortedSet) collection).comparator();
            // A SortedSet with a null comparator uses natural ordering, so it is matched against
            // the shared natural-order instance and passing NaturalOrdering.INSTANCE returns true.
            if (collectionComparator == null) {
                collectionComparator = NaturalOrdering.INSTANCE;
            }
        } else {
            if (!(collection instanceof SortedCollection)) {
                return false;
            }
            collectionComparator = ((SortedCollectionBase) ((SortedCollection) collection)).comparator;
        }
        return comparator.equals(collectionComparator);
    }
}

// The natural order of Comparable values.
final class NaturalOrdering implements Comparator<Comparable> {
    static final NaturalOrdering INSTANCE = new NaturalOrdering();

    @Override
    public int compare(Comparable a, Comparable b) {
        return a.compareTo(b);
    }
}

// A collection kept sorted by a comparator.
interface SortedCollection {
}

abstract class SortedCollectionBase {
    Comparator comparator;
}
