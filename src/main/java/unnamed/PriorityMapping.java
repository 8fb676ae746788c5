package unnamed;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * Two-way mapping between Priority and the stored ints 0, 1 and 2; a is the inverse of b.
 */
public abstract class PriorityMapping {
    public static final SparseArray<Priority> a;
    public static final HashMap<Priority, Integer> b;

    static {
        SparseArray<Priority> sparseArray = new SparseArray<Priority>();
        a = sparseArray;
        HashMap<Priority, Integer> hashMap = new HashMap<Priority, Integer>();
        b = hashMap;
        hashMap.put(Priority.DEFAULT, 0);
        hashMap.put(Priority.VERY_LOW, 1);
        hashMap.put(Priority.HIGHEST, 2);
        for (Priority via : hashMap.keySet()) {
            // HashMap order is arbitrary, but SparseArray.append still accepts keys out of order.
            sparseArray.append((int) hashMap.get(via), via);
        }
    }

    public static int a(Priority priority) {
        Integer it = b.get(priority);
        if (it == null) {
            // Thrown when a Priority has no entry in b.
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return it;
    }

    public static Priority b(int priorityNum) {
        Priority it = a.get(priorityNum);
        if (it == null) {
            // Any int other than 0, 1 or 2, such as 3, throws.
            throw new IllegalArgumentException(Exceptions.message(priorityNum, "Unknown Priority for value "));
        }
        return it;
    }
}

// The priority of a transport's events.
enum Priority {
    DEFAULT, VERY_LOW, HIGHEST
}
