package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

// View, saved-state, insets and event-store types used by ActionDispatcher.

// ---- RecyclerView ----

// The bounds of a layout and of its children along one axis.
interface LayoutAdapter {
    int getStart();

    int getEnd();

    int getChildStart(View child);

    int getChildEnd(View child);

    View getChildAt(int index);
}

/**
 * A child's bounds against its parent's; flags say which comparisons must hold: bits 0-2 child
 * start vs parent start, 4-6 child start vs parent end, 8-10 child end vs parent start, 12-14
 * child end vs parent end (1 greater, 2 equal, 4 less).
 */
final class CheckState {
    int boundStart;
    int boundEnd;
    int childStart;
    int childEnd;
    int flags;

    static int compare(int x, int y) {
        if (x > y) {
            return 1;
        }
        return x == y ? 2 : 4;
    }

    boolean matches() {
        int[][] tests = {{childStart, boundStart, 0}, {childStart, boundEnd, 4}, {childEnd, boundStart, 8}, {childEnd, boundEnd, 12}};
        for (int[] test : tests) {
            if ((flags & (7 << test[2])) != 0 && (flags & (compare(test[0], test[1]) << test[2])) == 0) {
                return false;
            }
        }
        return true;
    }
}

// An item that spans all columns, at an adapter position.
final class SpanItem {
    int position;
}

// The pre- and post-layout information of one view holder.
final class InfoRecord {
    static final ObjectPool<InfoRecord> POOL = new ObjectPool<>(20);
    int flags;
    RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
    RecyclerView.ItemAnimator.ItemHolderInfo postInfo;

    static InfoRecord obtain() {
        InfoRecord record = POOL.acquire();
        return record == null ? new InfoRecord() : record;
    }
}

// View holders by item id; removed entries are marked DELETED until compacted.
final class HolderSparseArray {
    long[] keys = new long[10];
    Object[] values = new Object[10];
    int size;
    boolean garbage;

    int size() {
        if (garbage) {
            int kept = 0;
            for (int i = 0; i < size; i++) {
                if (values[i] != SparseArrays.DELETED) {
                    keys[kept] = keys[i];
                    values[kept] = values[i];
                    kept++;
                }
            }
            for (int i = kept; i < size; i++) {
                values[i] = null;
            }
            size = kept;
            garbage = false;
        }
        return size;
    }

    Object valueAt(int index) {
        size();
        return values[index];
    }
}

final class SparseArrays {
    static final Object DELETED = new Object();
}

// ---- Saved state ----

final class SavedStateRegistryImpl {
    final StateOwner owner;
    final Object lock = new Object();
    final Map providers = new HashMap();
    boolean attached;
    boolean restored;
    Bundle restoredState;
    boolean allowingSavingState = true;

    SavedStateRegistryImpl(StateOwner owner) {
        this.owner = owner;
    }

    void attach() {
        attached = true;
    }
}

// Whose state is saved: its lifecycle state is read before restoring.
interface StateOwner {
    OwnerLifecycle getLifecycle();
}

final class OwnerLifecycle {
    Lifecycle.State currentState = Lifecycle.State.INITIALIZED;
}

final class BundleUtil {
    static Bundle getBundle(String key, Bundle bundle) {
        return bundle.getBundle(key);
    }
}

// The classes to create again when the owner is recreated.
final class Recreator {
    final ActionDispatcher registry;
    final Object classNames = new LinkedHashSet();

    Recreator(ActionDispatcher registry) {
        this.registry = registry;
    }
}

// A class recreated with its owner; it has a default constructor.
final class RecreationTarget {
}

// ---- Insets ----

interface WindowInsetsListener {
    WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets);
}

final class WindowInsetsWrapper {
    final WindowInsetsImpl impl;

    WindowInsetsWrapper(WindowInsetsImpl impl) {
        this.impl = impl;
    }

    int getSystemWindowBottom() {
        return impl.getInsets(1 | 2 | 512).bottom;
    }
}

// Insets by type mask.
final class WindowInsetsImpl {
    final HashMap<Integer, androidx.core.graphics.Insets> byType = new HashMap<>();

    androidx.core.graphics.Insets getInsets(int typeMask) {
        androidx.core.graphics.Insets result = androidx.core.graphics.Insets.NONE;
        for (Map.Entry<Integer, androidx.core.graphics.Insets> entry : byType.entrySet()) {
            if ((entry.getKey() & typeMask) != 0) {
                result = androidx.core.graphics.Insets.max(result, entry.getValue());
            }
        }
        return result;
    }
}

// The insets listener of a bottom sheet: its behavior and whether gesture insets count.
final class BottomSheetInsets {
    BottomSheetBehavior behavior;
    boolean gestureInsets;
}

/**
 * The insets state of a bottom sheet behavior: the top and bottom insets, which system insets pad
 * its bottom, left and right and set its left, right and top margins, and the gesture inset bottom.
 */
final class BottomSheetBehavior {
    int insetTop;
    boolean paddingBottomSystemWindowInsets;
    int insetBottom;
    boolean paddingLeftSystemWindowInsets;
    boolean paddingRightSystemWindowInsets;
    boolean marginLeftSystemWindowInsets;
    boolean marginRightSystemWindowInsets;
    boolean marginTopSystemWindowInsets;
    int gestureInsetBottom;
    int peekHeight;

    // Updates the peek height to keep clear of the bottom insets.
    void updatePeekHeight() {
        peekHeight = Math.max(peekHeight, Math.max(insetBottom, gestureInsetBottom));
    }
}

// ---- Event store ----

class TransportContext {
    final String backendName;
    final byte[] extras;
    final Priority priority;

    TransportContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }
}

final class BackendEntry extends TransportContext {
    BackendEntry(String backendName, byte[] extras, Priority priority) {
        super(backendName, extras, priority);
    }
}

class EventStore {
    static final Encoding DEFAULT_ENCODING = new Encoding("proto");
}

final class EventStoreConfig {
    int loadBatchSize = 200;
}

// The event database: a transaction runs a function on it.
final class SQLiteEventStore extends EventStore {
    final SQLiteDatabase database;
    final EventStoreConfig config = new EventStoreConfig();

    SQLiteEventStore(SQLiteDatabase database) {
        this.database = database;
    }

    Object inTransaction(Object function) {
        database.beginTransaction();
        try {
            Object result = ((DatabaseFunction) function).apply(database);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    static Long getContextId(SQLiteDatabase database, TransportContext context) {
        Cursor cursor = database.query("transport_contexts", new String[]{"_id"}, "backend_name = ? and priority = ?",
                new String[]{context.backendName, String.valueOf(PriorityMapping.toInt(context.priority))}, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    // Reads every row with the callback, then closes the cursor.
    static Object tryWithCursor(Cursor cursor, Object callback) {
        try {
            return callback instanceof BoundAction ? ((BoundAction) callback).apply(cursor) : ((CallbackAction) callback).apply(cursor);
        } finally {
            cursor.close();
        }
    }
}

final class EventUploader {
    Object eventStore;
}

final class Metadata {
    final String key;
    final String value;

    Metadata(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

final class EventInternal {
    final String transportName;
    final long eventMillis;
    final byte[] payload;
    final HashMap<String, String> metadata;

    EventInternal(String transportName, long eventMillis, byte[] payload, HashMap<String, String> metadata) {
        this.transportName = transportName;
        this.eventMillis = eventMillis;
        this.payload = payload;
        this.metadata = metadata;
    }

    EventBuilder toBuilder() {
        return new EventBuilder(this);
    }
}

final class EventBuilder {
    final EventInternal source;
    final HashMap<String, String> metadata;

    EventBuilder(EventInternal source) {
        this.source = source;
        this.metadata = new HashMap<>(source.metadata);
    }

    EventBuilder addMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    EventInternal build() {
        return new EventInternal(source.transportName, source.eventMillis, source.payload, metadata);
    }
}

final class PersistedEvent {
    final long id;
    final TransportContext context;
    final EventInternal event;

    PersistedEvent(long id, TransportContext context, EventInternal event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }
}

interface CriticalSection {
    Object getPoints();
}

interface DatabaseFunction {
    Object apply(Object obj);
}

/**
 * A function bound to its arguments. Kind 16 reads event rows (id, transport name, time, ...,
 * payload) into the list in second, for the context in third; other kinds keep target.
 */
final class BoundAction {
    final Object target;
    final Object second;
    final Object third;
    final int kind;

    BoundAction(Object target, Object second, Object third, int kind) {
        this.target = target;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    Object apply(Cursor cursor) {
        ArrayList events = (ArrayList) second;
        while (cursor.moveToNext()) {
            EventInternal event = new EventInternal(cursor.getString(1), cursor.getLong(2), cursor.getBlob(5), new HashMap<>());
            events.add(new PersistedEvent(cursor.getLong(0), (TransportContext) third, event));
        }
        return null;
    }
}
