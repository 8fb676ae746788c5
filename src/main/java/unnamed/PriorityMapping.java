package unnamed;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * Two-way mapping between Priority and the stored ints 0, 1 and 2; PRIORITY_MAP is the inverse of
 * PRIORITY_INT_MAP.
 */
public abstract class PriorityMapping {
    public static final SparseArray<Priority> PRIORITY_MAP;
    public static final HashMap<Priority, Integer> PRIORITY_INT_MAP;

    static {
        SparseArray<Priority> sparseArray = new SparseArray<Priority>();
        PRIORITY_MAP = sparseArray;
        HashMap<Priority, Integer> hashMap = new HashMap<Priority, Integer>();
        PRIORITY_INT_MAP = hashMap;
        hashMap.put(Priority.DEFAULT, 0);
        hashMap.put(Priority.VERY_LOW, 1);
        hashMap.put(Priority.HIGHEST, 2);
        for (Priority priority : hashMap.keySet()) {
            // HashMap order is arbitrary, but SparseArray.append still accepts keys out of order.
            sparseArray.append(hashMap.get(priority), priority);
        }
    }

    public static int toInt(Priority priority) {
        Integer it = PRIORITY_INT_MAP.get(priority);
        if (it == null) {
            // Thrown when a Priority has no entry in PRIORITY_INT_MAP.
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return it;
    }

    public static Priority valueOf(int priorityNum) {
        Priority it = PRIORITY_MAP.get(priorityNum);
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
