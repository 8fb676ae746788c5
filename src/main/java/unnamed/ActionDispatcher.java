/*
 * Bundles many unrelated behaviours into one class: each instance keeps two untyped slots, primary
 * and secondary, which its constructor fills, and each method casts those slots to the types it
 * needs, so a method only works on an instance built with matching contents. The behaviours cover
 * location requests that pick the newest service call the client supports, geometry overlay steps
 * (edge stars, side labels, ring linking, noding), view-holder layout records and child view
 * searches for lists, saved-state restore and save, event-store queries with metadata,
 * bottom-sheet insets, and failing pending calls. Some methods depend on others having run first:
 * setAndLink fills the slot getSegments returns, linkShellsAndHoles fills the shell list
 * buildRingList reads, and performRestore must come before consumeRestoredStateForKey.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.Insets;
import androidx.core.os.BundleKt;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.savedstate.SavedStateRegistry.SavedStateProvider;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.internal.ViewUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class ActionDispatcher implements CoordinateFilter, GeometryFilter, DatabaseFunction, WindowInsetsListener, Noder, CriticalSection, CoordinateSequenceFilter, CompleteListener, HolderSource, RemoteCall {

    // Selects which of the behaviours below this instance carries.
    public final int kind;
    /**
     * First state slot; its runtime type differs per behaviour and is only checked by the cast
     * inside each method, so a mismatched instance fails with a ClassCastException at first use.
     */
    public Object primary;
    /**
     * Second state slot, cast per method like primary; setAndLink and runOnRecreation replace it
     * after construction, while the other methods only read or mutate the object it holds.
     */
    public Object secondary;

    /**
     * Leaves both slots null and ignores the marker flag, so only methods that fill their own
     * state before reading it can be used on such an instance.
     */
    public ActionDispatcher(int kind, boolean marker) {
        this.kind = kind;
    }

    /**
     * Runs a location call against a client: kind 27 tries three strategies in order, the newest
     * service call first and a single-shot update request last; every other kind just registers
     * the listener and request stored in the slots.
     */
    @Override
    public final void accept(Object obj, Object obj2) {
        // The casts assume the caller passes the client first and the completion source second;
        // both are cast before the switch, so every kind needs these argument types.
        int kind = this.kind;
        TaskCompletionSource taskSource = (TaskCompletionSource) obj2;
        LocationClient client = (LocationClient) obj;
        switch (kind) {
            case 27: {
                // For kind 27 the slots hold the current-location request and the holder that
                // receives the cancellation action.
                CurrentLocationRequest request = (CurrentLocationRequest) this.primary;
                CancellationHolder cancellation = (CancellationHolder) this.secondary;
                Feature[] tasks = client.getSupportedTasks();
                CancelToken cancelToken = null;
                // Stays false until the fallback's throttle check proves the value is one of the
                // accepted ones.
                boolean validThrottle = false;
                if (tasks != null) {
                    int index = 0;
                    Feature task;
                    // Linear search for the feature with the first strategy's name; task ends up
                    // null when no entry matches, which sends control to the second strategy.
                    while (true) {
                        if (index >= tasks.length) {
                            task = null;
                            break;
                        }
                        task = tasks[index];
                        if ("location_updates_with_callback".equals(task.getName())) {
                            break;
                        }
                        index++;
                    }
                    // The feature must be present and at least version 1; an older or missing
                    // feature skips this call rather than sending a transaction the service may
                    // not understand.
                    if (task != null && task.getVersion() >= 1L) {
                        BinderProxy service = (LocationServiceProxy) client.getService();
                        StatusCallback callback = new StatusCallback(taskSource);
                        LocationReceiver receiver = new LocationReceiver(4, null, callback, null, null);
                        // The parcel carries the request and a receiver that wraps the status
                        // callback, so results reach the completion source through the callback.
                        Parcel data = service.obtainData();
                        ParcelHelper.writeParcelable(data, request);
                        ParcelHelper.writeParcelable(data, receiver);
                        Parcel reply = service.transact(data, 92);
                        // The reply's first value is a binder for a cancel token, or null, in
                        // which case cancelToken stays null.
                        IBinder binder = reply.readStrongBinder();
                        int marker = CancelTokenStub.MARKER;
                        if (binder != null) {
                            // queryLocalInterface returns the implementation itself when the
                            // binder lives in this process; otherwise a proxy is built around the
                            // remote binder with the same descriptor.
                            IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
                            if (local instanceof CancelToken) {
                                cancelToken = (CancelToken) local;
                            } else {
                                cancelToken = new CancelTokenProxy(binder, "com.google.android.gms.common.internal.ICancelToken", 4);
                            }
                        }
                        // The reply is recycled only after the binder has been read from it, since
                        // recycling returns the parcel to the pool.
                        reply.recycle();
                        // Handing the holder a cancel action ties the caller's cancellation to
                        // this service call; the method returns so no later strategy runs.
                        cancellation.setCancellation(new CancelAction(cancelToken, 29));
                        return;
                    }
                }
                // Second strategy: same search, now for the current-location feature at version 2
                // or higher; unlike the first call, the callback binder is written directly
                // instead of inside a receiver.
                Feature[] currentTasks = client.getSupportedTasks();
                if (currentTasks != null) {
                    int index = 0;
                    Feature task;
                    while (true) {
                        if (index >= currentTasks.length) {
                            task = null;
                            break;
                        }
                        task = currentTasks[index];
                        if ("get_current_location".equals(task.getName())) {
                            break;
                        }
                        index++;
                    }
                    if (task != null && task.getVersion() >= 2L) {
                        BinderProxy service = (LocationServiceProxy) client.getService();
                        StatusCallback callback = new StatusCallback(taskSource);
                        Parcel data = service.obtainData();
                        ParcelHelper.writeParcelable(data, request);
                        data.writeStrongBinder(callback);
                        Parcel reply = service.transact(data, 87);
                        IBinder binder = reply.readStrongBinder();
                        int marker = CancelTokenStub.MARKER;
                        if (binder != null) {
                            IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
                            if (local instanceof CancelToken) {
                                cancelToken = (CancelToken) local;
                            } else {
                                cancelToken = new CancelTokenProxy(binder, "com.google.android.gms.common.internal.ICancelToken", 4);
                            }
                        }
                        reply.recycle();
                        cancellation.setCancellation(new CancelAction(cancelToken, 29));
                        return;
                    }
                }
                // Fall back to a single-shot location update request.
                LocationCallbackWrapper wrapper = new LocationCallbackWrapper(client, taskSource);
                // The holder's listener key identifies this registration so the cancellation
                // action set at the end can remove exactly this listener.
                CallbackHolder holder = new CallbackHolder(wrapper);
                ListenerKey key = (ListenerKey) holder.listenerKey;
                Objects.requireNonNull(key);
                // The listener is built from the holder and the outer completion source, so
                // location updates delivered to it are tied to the caller's task.
                ActionDispatcher listener = new ActionDispatcher(holder, 29, taskSource);
                TaskCompletionSource registration = new TaskCompletionSource();
                // Both the interval given to the builder and minUpdateIntervalMillis are set to 0,
                // while priority, duration, age, granularity, bypass and work source are copied
                // from the current-location request.
                LocationRequestBuilder builder = new LocationRequestBuilder(0L, request.priority);
                builder.minUpdateIntervalMillis = 0L;
                long duration = request.durationMillis;
                // A zero or negative duration fails here, before anything is registered with the
                // client.
                ArgumentChecks.checkArgument("durationMillis must be greater than 0", duration > 0L);
                builder.durationMillis = duration;
                builder.setMaxUpdateAgeMillis(request.maxUpdateAgeMillis);
                builder.setGranularity(request.granularity);
                builder.bypass = request.bypass;
                int throttle = request.throttleBehavior;
                int checkedThrottle;
                // Throttle values 0, 1 and 2 set validThrottle; any other value keeps it false and
                // the check below fails with that value in the message. Example: throttle 5 gives
                // checkedThrottle 5 and a failed check.
                if (throttle != 0 && throttle != 1) {
                    checkedThrottle = 2;
                    if (throttle != 2) {
                        checkedThrottle = throttle;
                    } else {
                        validThrottle = true;
                    }
                } else {
                    checkedThrottle = throttle;
                    validThrottle = true;
                }
                ArgumentChecks.checkArgumentFormat(validThrottle, "throttle behavior %d must be a ThrottleBehavior.THROTTLE_* constant", checkedThrottle);
                builder.throttleBehavior = throttle;
                builder.waitForAccurateLocation = true;
                builder.workSource = request.workSource;
                // The registration source completes when the client has processed the request; its
                // outcome is forwarded below to the caller's completion source.
                client.requestLocationUpdates(listener, builder.build(), registration);
                TaskImpl registrationTask = registration.task;
                // The completion listener runs on the main-thread executor and holds the caller's
                // completion source, so a failed registration can be reported to the caller.
                CallbackAction onComplete = new CallbackAction(taskSource, 19);
                registrationTask.getClass();
                Executor executor = TaskExecutors.MAIN_THREAD;
                CompleteListenerEntry entry = new CompleteListenerEntry((Executor) executor, (CompleteListener) onComplete);
                // The entry is appended straight to the task's listener list and notifyListeners
                // is then called, so the new entry is dispatched even when registration has
                // already finished.
                registrationTask.listeners.add(entry);
                registrationTask.notifyListeners();
                // Cancelling the caller's request removes the listener registered above by its
                // key.
                cancellation.setCancellation(new RemoveListenerAction(client, key));
                return;
            }
            default:
                // Other kinds hold the listener in primary and the LocationRequest in secondary
                // and only register them.
                client.requestLocationUpdates((LocationUpdateListener) this.primary, (LocationRequest) this.secondary, taskSource);
                return;
        }
    }

    /**
     * Grows the envelope in secondary to cover every segment of the ring that intersects the
     * envelope in primary; an empty ring adds nothing. A ring of 5 coordinates gives segments for
     * i = 1..4, each taken as coordinates i-1 to i.
     */
    public final void addCoordinates(LinearRing ring) {
        if (ring.isEmpty()) {
            return;
        }
        CoordinateSequence points = ring.points;
        int i = 1;
        while (true) {
            Coordinate[] coordinates = points.coordinates;
            if (i < coordinates.length) {
                Coordinate start = coordinates[i - 1];
                Coordinate end = coordinates[i];
                Envelope bounds = (Envelope) this.secondary;
                // The intersection test uses only primary, so segments outside that envelope leave
                // the result unchanged even if one endpoint lies inside the accumulated bounds.
                if (((Envelope) this.primary).intersects(start, end)) {
                    bounds.getClass();
                    bounds.expandToInclude(start.x, start.y);
                    bounds.expandToInclude(end.x, end.y);
                }
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Adds a coordinate to the list in secondary after rounding it with the precision model in
     * primary.
     */
    @Override
    public final void addPoint(Coordinate coordinate) {
        PrecisionModel precisionModel = (PrecisionModel) this.primary;
        // A non-floating model rounds a copy, so the caller's coordinate object is left unchanged.
        if (!PrecisionUtil.isFloating(precisionModel)) {
            coordinate = coordinate.copy();
            precisionModel.makePrecise(coordinate);
        }
        ((CoordinateList) this.secondary).add(coordinate, false);
    }

    /**
     * Indexes non-empty point geometries in the map in primary, keyed by their coordinate rounded
     * with the model held in secondary; other geometry types are ignored.
     */
    @Override
    public final void addToIndex(Geometry geometry) {
        HashMap index = (HashMap) this.primary;
        if ((geometry instanceof PointShape) && !geometry.isEmpty()) {
            PointShape point = (PointShape) geometry;
            Coordinate coordinate = point.getCoordinate();
            PrecisionModel precisionModel = (PrecisionModel) ((BoundAction) this.secondary).target;
            if (!PrecisionUtil.isFloating(precisionModel)) {
                coordinate = coordinate.copy();
                precisionModel.makePrecise(coordinate);
            }
            // When two points round to the same coordinate, the first one indexed is kept and
            // later ones are dropped.
            if (index.containsKey(coordinate)) {
                return;
            }
            index.put(coordinate, point);
        }
    }

    /**
     * Only acts when the label's dimension for the given side (0 for A, any other value for B) is
     * 3; then the line location becomes 2 for a non-hole and 0 for a hole.
     */
    public static void applyFlags(DirectedEdge edge, int side) {
        EdgeLabel label = edge.label;
        int dimension = side == 0 ? label.dimA : label.dimB;
        boolean collapsed = true;
        if (dimension != 3) {
            collapsed = false;
        }
        if (!collapsed) {
            return;
        }
        boolean notHole = side == 0 ? !label.holeA : !label.holeB;
        if (side == 0) {
            label.lineA = notHole ? 2 : 0;
        } else {
            label.lineB = notHole ? 2 : 0;
        }
    }

    /**
     * Records one "name=value" entry for the kind 1 toString; appendPair(5, "x") adds "x=5", and
     * toString joins entries in insertion order.
     */
    public final void appendPair(Object obj, String str) {
        String pair = str + "=" + obj;
        ((ArrayList) this.primary).add(pair);
    }

    /**
     * Sets all three locations (line, left, right) of one side of the edge's label to a single
     * value, chosen from where the edge's endpoints lie in that side's geometry.
     */
    public final void assignSideLocations(DirectedEdge edge, int side) {
        EdgeLabel label = edge.label;
        GeometryIndex index = (GeometryIndex) this.primary;
        Geometry geometry = ((Geometry[]) index.geometries)[side];
        int location = 2;
        // A missing geometry or one whose dimension is not 2 gets location 2 on every position
        // without any point location.
        if (geometry == null || geometry.getDimension() != 2) {
            if (side == 0) {
                label.lineA = 2;
                label.leftA = 2;
                label.rightA = 2;
                return;
            } else {
                label.lineB = 2;
                label.leftB = 2;
                label.rightB = 2;
                return;
            }
        }
        // Both the edge's origin and its sym's origin (the far end) are located; the result is 0
        // only when neither endpoint is at location 2, otherwise 2. Example: origin at 0 and far
        // end at 1 gives 0; origin at 2 gives 2.
        int originLocation = index.locate(side, edge.origin);
        int destLocation = index.locate(side, edge.sym.origin);
        if (originLocation != 2 && destLocation != 2) {
            location = 0;
        }
        if (side == 0) {
            label.lineA = location;
            label.leftA = location;
            label.rightA = location;
        } else {
            label.lineB = location;
            label.leftB = location;
            label.rightB = location;
        }
    }

    /**
     * Builds the coordinates of the split piece of the segment string in secondary that runs from
     * startNode to endNode, with the node points at both ends.
     */
    public final Coordinate[] buildCoordinateSequence(SegmentNode startNode, SegmentNode endNode) {
        NodedSegmentString segmentString = (NodedSegmentString) this.secondary;
        int endIndex = endNode.segmentIndex;
        Coordinate endCoordinate = endNode.coordinate;
        int startIndex = startNode.segmentIndex;
        Coordinate startCoordinate = startNode.coordinate;
        // fullCount is the length when both node points and every vertex between them are kept.
        // Nodes on the same segment give span 0 and just the two node points.
        int span = endIndex - startIndex;
        int fullCount = span + 2;
        if (fullCount == 2) {
            return new Coordinate[]{new Coordinate(startCoordinate), new Coordinate(endCoordinate)};
        }
        Coordinate lastSegmentStart = segmentString.coordinates[endIndex];
        boolean interior = endNode.interior;
        int next = 1;
        boolean useEndCoordinate;
        // A non-interior end node that coincides with the vertex at endIndex would repeat that
        // vertex, which the loop below already adds, so the end point is dropped and the array is
        // one shorter. Example: start index 2, end index 4 copies vertices 3 and 4 and gives
        // length 4, or 3 when the end coincides with vertex 4.
        if (!interior && endCoordinate.equals2D(lastSegmentStart)) {
            useEndCoordinate = false;
        } else {
            useEndCoordinate = true;
        }
        Coordinate[] points = new Coordinate[!useEndCoordinate ? span + 1 : fullCount];
        points[0] = startCoordinate.copy();
        int i = startNode.segmentIndex + 1;
        while (i <= endNode.segmentIndex) {
            // Vertices from the source string go into the array as the same objects, while the two
            // node points are copies.
            points[next] = segmentString.coordinates[i];
            i++;
            next++;
        }
        if (useEndCoordinate) {
            points[next] = endCoordinate.copy();
        }
        return points;
    }

    /**
     * Returns the node for a point on a segment, creating and storing it in the TreeMap in primary
     * only when no equal node exists yet.
     */
    public final SegmentNode createNode(int segmentIndex, Coordinate coordinate) {
        TreeMap nodes = (TreeMap) this.primary;
        NodedSegmentString segmentString = (NodedSegmentString) this.secondary;
        Coordinate[] coordinates = segmentString.coordinates;
        int length = coordinates.length;
        int octant = 1;
        // A point at the last vertex has no following segment and gets octant -1; a zero-length
        // segment gets octant 0.
        if (segmentIndex == length - 1) {
            octant = -1;
        } else {
            Coordinate start = coordinates[segmentIndex];
            Coordinate end = coordinates[segmentIndex + 1];
            if (!start.equals2D(end)) {
                double dx = end.x - start.x;
                double dy = end.y - start.y;
                if (dx != 0.0d || dy != 0.0d) {
                    if (dx == 0.0d && dy == 0.0d) {
                        throw new IllegalArgumentException("Cannot compute the octant for point ( " + dx + ", " + dy + " )");
                    }
                    // The octant is chosen by the signs of dx and dy and by which of them is
                    // larger. Example: dx=1, dy=3 gives 1; dx=-3, dy=-1 gives 4; dx=2, dy=-2 gives
                    // 7 because ties go to the x-dominant octant.
                    double absDx = Math.abs(dx);
                    double absDy = Math.abs(dy);
                    octant = dx >= 0.0d ? dy >= 0.0d ? absDx >= absDy ? 0 : 1 : absDx >= absDy ? 7 : 6 : dy >= 0.0d ? absDx >= absDy ? 3 : 2 : absDx >= absDy ? 4 : 5;
                } else {
                    throw new IllegalArgumentException("Cannot compute the octant for two identical points " + start);
                }
            } else {
                octant = 0;
            }
        }
        SegmentNode node = new SegmentNode(segmentString, coordinate, segmentIndex, octant);
        // Lookup uses the TreeMap's ordering of nodes; a node that compares equal must also have
        // the same 2D coordinate, otherwise the check fails instead of returning a mismatched
        // node.
        SegmentNode existing = (SegmentNode) nodes.get(node);
        if (existing != null) {
            Preconditions.check("Found equal nodes with different coordinates", existing.coordinate.equals2D(coordinate));
            return existing;
        }
        nodes.put(node, node);
        return node;
    }

    /**
     * Loads the shared check state with the parent's bounds and the view's edges and tests them
     * with flags 24579; the state object is overwritten on each call and reused by findView.
     */
    public final boolean isViewWithinBounds(View view) {
        CheckState state = (CheckState) this.secondary;
        LayoutAdapter adapter = (LayoutAdapter) this.primary;
        int start = adapter.getStart();
        int end = adapter.getEnd();
        int childStart = adapter.getChildStart(view);
        int childEnd = adapter.getChildEnd(view);
        state.boundStart = start;
        state.boundEnd = end;
        state.childStart = childStart;
        state.childEnd = childEnd;
        state.flags = 24579;
        return state.matches();
    }

    /**
     * Scans children from index 'from' up to but excluding 'to', stepping by +1 or -1. The first
     * child matching preferredFlags is returned at once; otherwise the last child matching
     * acceptableFlags is returned, or null. A zero flag value skips that test, and from == to
     * returns null.
     */
    public final View findView(int from, int to, int preferredFlags, int acceptableFlags) {
        CheckState state = (CheckState) this.secondary;
        LayoutAdapter adapter = (LayoutAdapter) this.primary;
        int start = adapter.getStart();
        int end = adapter.getEnd();
        int step = to > from ? 1 : -1;
        View acceptable = null;
        while (from != to) {
            View child = adapter.getChildAt(from);
            int childStart = adapter.getChildStart(child);
            int childEnd = adapter.getChildEnd(child);
            state.boundStart = start;
            state.boundEnd = end;
            state.childStart = childStart;
            state.childEnd = childEnd;
            if (preferredFlags != 0) {
                state.flags = preferredFlags;
                if (state.matches()) {
                    return child;
                }
            }
            if (acceptableFlags != 0) {
                state.flags = acceptableFlags;
                if (state.matches()) {
                    acceptable = child;
                }
            }
            from += step;
        }
        return acceptable;
    }

    /**
     * Opens count empty slots at position in the int array in primary, where -1 marks an empty
     * slot, and moves later span items along; a null array or a position at or past the end does
     * nothing.
     */
    public final void insertSlots(int position, int count) {
        int[] slots = (int[]) this.primary;
        if (slots == null || position >= slots.length) {
            return;
        }
        int end = position + count;
        ensureCapacity(end);
        int[] resized = (int[]) this.primary;
        // Shifting right by count pushes the last count entries off the end of the array. Example:
        // [a,b,c,d] inserting 2 at 1 gives [a,-1,-1,b], and an item at position 1 moves to 3.
        System.arraycopy(resized, position, resized, end, (resized.length - position) - count);
        Arrays.fill((int[]) this.primary, position, end, -1);
        List list = (ArrayList) this.secondary;
        if (list != null) {
            // Items before position keep their index; items at or after it move by count.
            for (int size = list.size() - 1; size >= 0; size--) {
                SpanItem item = (SpanItem) ((ArrayList) this.secondary).get(size);
                int itemPosition = item.position;
                if (itemPosition >= position) {
                    item.position = itemPosition + count;
                }
            }
        }
    }

    /**
     * Makes the slot array long enough to index 'index', filling new slots with -1. A null array
     * gets max(index, 10) + 1 slots, so index 3 gives 11; an existing array doubles until its
     * length exceeds index, so 11 with index 30 becomes 22 and then 44.
     */
    public final void ensureCapacity(int index) {
        int[] slots = (int[]) this.primary;
        if (slots == null) {
            this.primary = new int[Math.max(index, 10) + 1];
            Arrays.fill((int[]) this.primary, -1);
        } else {
            if (index < slots.length) {
                return;
            }
            int length = slots.length;
            while (length <= index) {
                length *= 2;
            }
            int[] grown = new int[length];
            this.primary = grown;
            System.arraycopy(slots, 0, grown, 0, slots.length);
            int[] current = (int[]) this.primary;
            Arrays.fill(current, slots.length, current.length, -1);
        }
    }

    /**
     * Deletes count slots at position, shifting later values left and filling the freed tail with
     * -1; span items inside the deleted range are removed and later ones move back by count.
     */
    public final void removeSlots(int position, int count) {
        int[] slots = (int[]) this.primary;
        if (slots == null || position >= slots.length) {
            return;
        }
        int end = position + count;
        ensureCapacity(end);
        int[] resized = (int[]) this.primary;
        System.arraycopy(resized, end, resized, position, (resized.length - position) - count);
        int[] current = (int[]) this.primary;
        Arrays.fill(current, current.length - count, current.length, -1);
        List list = (ArrayList) this.secondary;
        if (list != null) {
            // Walking the list from the end lets items be removed by index without skipping the
            // next one. Example: position 2, count 3 removes items at 2 to 4 and moves an item at
            // 6 to 3.
            for (int size = list.size() - 1; size >= 0; size--) {
                SpanItem item = (SpanItem) ((ArrayList) this.secondary).get(size);
                int itemPosition = item.position;
                if (itemPosition >= position) {
                    if (itemPosition >= end) {
                        item.position = itemPosition - count;
                    } else {
                        ((ArrayList) this.secondary).remove(size);
                    }
                }
            }
        }
    }

    /**
     * Adds the edge to the list in primary and links it into the star around its origin; the map
     * in secondary holds one edge per origin as the star's entry point, and the star is walked
     * through sym.next.
     */
    public final void insertEdge(DirectedEdge edge) {
        ((ArrayList) this.primary).add(edge);
        HashMap edgesByOrigin = (HashMap) this.secondary;
        DirectedEdge first = (DirectedEdge) edgesByOrigin.get(edge.origin);
        if (first != null) {
            // A star with a single edge accepts the new edge anywhere, so it goes straight after
            // that edge.
            if (first.sym.next == first) {
                first.insertAfter(edge);
                return;
            }
            DirectedEdge current = first;
            while (true) {
                DirectedEdge next = current.sym.next;
                // The new edge goes between current and next when its angle lies in that gap:
                // either the ordinary case where next's angle exceeds current's, or the
                // wrap-around gap where next's angle is not greater and the new edge is past
                // current or before next.
                if (next.compareAngle(current) > 0 && edge.compareAngle(current) >= 0 && edge.compareAngle(next) <= 0
                        || next.compareAngle(current) <= 0 && (edge.compareAngle(next) <= 0 || edge.compareAngle(current) >= 0)) {
                    current.insertAfter(edge);
                    return;
                }
                // A full turn around the star with no gap found fails the precondition.
                if (next == first) {
                    Preconditions.fail(null);
                    throw null;
                }
                current = next;
            }
        }
        // The first edge seen at an origin becomes that star's entry point.
        edgesByOrigin.put(edge.origin, edge);
    }

    /**
     * Adds Z and M to the found set in secondary when they are wanted by primary, not yet found
     * and non-NaN at index i.
     */
    @Override
    public final void collectOctants(CoordinateSequence sequence, int i) {
        EnumSet found = (EnumSet) this.secondary;
        EnumSet wanted = (EnumSet) this.primary;
        Ordinate z = Ordinate.Z;
        // Z is treated as absent (NaN) unless the sequence has more than two non-measure
        // dimensions, and M unless it has at least one measure. Example: dimension 3 with 0
        // measures and Z=5 adds Z.
        if (wanted.contains(z) && !found.contains(z) && !Double.isNaN(sequence.dimension - sequence.measures <= 2 ? Double.NaN : sequence.coordinates[i].getZ())) {
            found.add(z);
        }
        Ordinate m = Ordinate.M;
        if (wanted.contains(m) && !found.contains(m) && !Double.isNaN(sequence.measures <= 0 ? Double.NaN : sequence.coordinates[i].getM())) {
            found.add(m);
        }
    }

    /**
     * Walks polygons (shell and every hole) and collections (recursively) into addCoordinates;
     * null, empty and other geometry types add nothing.
     */
    public final void collectCoordinates(Geometry geometry) {
        int i = 0;
        if (geometry == null || geometry.isEmpty()) {
            return;
        }
        if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            addCoordinates(polygon.shell);
            while (true) {
                LinearRing[] holes = polygon.holes;
                if (i >= holes.length) {
                    return;
                }
                addCoordinates(holes[i]);
                i++;
            }
        } else {
            if (geometry instanceof ShapeCollection) {
                ShapeCollection collection = (ShapeCollection) geometry;
                while (true) {
                    Geometry[] children = collection.geometries;
                    if (i >= children.length) {
                        return;
                    }
                    collectCoordinates(children[i]);
                    i++;
                }
            }
        }
    }

    /**
     * Turns each shell ring in secondary and its attached holes into a polygon made with the
     * factory in primary; it only yields results after linkShellsAndHoles has filled the shell
     * list.
     */
    public final ArrayList buildRingList() {
        ArrayList shells = (ArrayList) this.secondary;
        ArrayList polygons = new ArrayList();
        int size = shells.size();
        for (int i = 0; i < size; i++) {
            EdgeRing shell = (EdgeRing) shells.get(i);
            GeometryFactory factory = (GeometryFactory) this.primary;
            ArrayList holes = shell.holes;
            LinearRing[] holeRings = new LinearRing[holes.size()];
            for (int j = 0; j < holes.size(); j++) {
                holeRings[j] = ((EdgeRing) holes.get(j)).ring;
            }
            LinearRing shellRing = shell.ring;
            factory.getClass();
            polygons.add(new Polygon(shellRing, holeRings, factory));
        }
        return polygons;
    }

    /**
     * Builds the shell list in secondary from the result edges: it links result edges at each
     * node, forms maximal rings, splits them into minimal rings where a node is touched more than
     * once, then assigns each hole to the smallest shell that contains it.
     */
    public final void linkShellsAndHoles(ArrayList edges, Collection nodes) {
        ArrayList shells = (ArrayList) this.secondary;
        Iterator nodeIterator = nodes.iterator();
        while (true) {
            boolean hasNext = nodeIterator.hasNext();
            int index = 0;
            if (!hasNext) {
                break;
            }
            EdgeStar star = ((GraphNode) nodeIterator.next()).star;
            // Each star caches its result edges once: an edge counts when it or its sym is in the
            // result.
            if (star.resultEdges == null) {
                star.resultEdges = new ArrayList<>();
                Iterator starEdges = star.iterator();
                while (starEdges.hasNext()) {
                    OverlayDirectedEdge starEdge = (OverlayDirectedEdge) starEdges.next();
                    if (!starEdge.inResult && !starEdge.sym.inResult) {
                        continue;
                    }
                    ((ArrayList) star.resultEdges).add(starEdge);
                }
            }
            // State 1 waits for an incoming result edge (the sym of an outgoing one); state 2
            // waits for the next outgoing result edge, which becomes the incoming edge's next.
            // Only area-labelled edges take part.
            int state = 1;
            OverlayDirectedEdge firstOut = null;
            OverlayDirectedEdge incoming = null;
            for (; index < ((ArrayList) star.resultEdges).size(); index++) {
                OverlayDirectedEdge outgoing = (OverlayDirectedEdge) ((ArrayList) star.resultEdges).get(index);
                OverlayDirectedEdge sym = outgoing.sym;
                if (outgoing.label.isArea()) {
                    if (firstOut == null && outgoing.inResult) {
                        firstOut = outgoing;
                    }
                    if (state != 1) {
                        if (state == 2 && outgoing.inResult) {
                            incoming.next = outgoing;
                            state = 1;
                        }
                    } else if (sym.inResult) {
                        state = 2;
                        incoming = sym;
                    }
                }
            }
            // An incoming edge still unmatched at the end of the star wraps round to the first
            // outgoing result edge; with none, the topology is invalid.
            if (state == 2) {
                if (firstOut == null) {
                    Iterator starEdges;
                    throw new TopologyException("no outgoing dirEdge found",
                            !(starEdges = star.iterator()).hasNext() ? null : ((OverlayDirectedEdge) starEdges.next()).coordinate);
                }
                Preconditions.check("unable to link last incoming dirEdge", firstOut.inResult);
                incoming.next = firstOut;
            }
        }
        ArrayList maximalRings = new ArrayList<>();
        int edgeCount = edges.size();
        int edgeIndex = 0;
        while (edgeIndex < edgeCount) {
            Object item = edges.get(edgeIndex);
            edgeIndex++;
            OverlayDirectedEdge edge = (OverlayDirectedEdge) item;
            // Each in-result area edge that is not yet on a ring starts a new maximal ring;
            // walking the ring marks its underlying edges as in the result.
            if (edge.inResult && edge.label.isArea() && edge.edgeRing == null) {
                EdgeRing ring = new MaximalEdgeRing(edge, (GeometryFactory) this.primary);
                maximalRings.add(ring);
                OverlayDirectedEdge current = ring.startEdge;
                do {
                    current.edge.inResult = true;
                    current = current.next;
                } while (current != ring.startEdge);
            }
        }
        ArrayList freeHoles = new ArrayList<>();
        ArrayList singleRings = new ArrayList<>();
        int ringCount = maximalRings.size();
        int ringIndex = 0;
        while (ringIndex < ringCount) {
            Object item = maximalRings.get(ringIndex);
            ringIndex++;
            EdgeRing ring = (MaximalEdgeRing) item;
            // A negative degree means not yet computed. Per node it counts star edges on this
            // ring, keeps the largest count and doubles it. Example: a ring that passes each node
            // once counts 1, giving 2, and is kept whole; passing a node twice gives 4 and splits
            // the ring.
            if (ring.maxNodeDegree < 0) {
                ring.maxNodeDegree = 0;
                OverlayDirectedEdge current = ring.startEdge;
                do {
                    Iterator starEdges = current.node.star.iterator();
                    int degree = 0;
                    while (starEdges.hasNext()) {
                        if (((OverlayDirectedEdge) starEdges.next()).edgeRing == ring) {
                            degree++;
                        }
                    }
                    if (degree > ring.maxNodeDegree) {
                        ring.maxNodeDegree = degree;
                    }
                    current = current.next;
                } while (current != ring.startEdge);
                ring.maxNodeDegree *= 2;
            }
            if (ring.maxNodeDegree > 2) {
                OverlayDirectedEdge current = ring.startEdge;
                do {
                    EdgeStar star = current.node.star;
                    // The minimal-ring links use the same two-state scan as above but walk the
                    // star in reverse and only follow edges of this ring, writing nextMin instead
                    // of next.
                    int starIndex = ((ArrayList) star.resultEdges).size() - 1;
                    int state = 1;
                    OverlayDirectedEdge firstOut = null;
                    OverlayDirectedEdge incoming = null;
                    for (; starIndex >= 0; starIndex--) {
                        OverlayDirectedEdge outgoing = (OverlayDirectedEdge) ((ArrayList) star.resultEdges).get(starIndex);
                        OverlayDirectedEdge sym = outgoing.sym;
                        if (firstOut == null && outgoing.edgeRing == ring) {
                            firstOut = outgoing;
                        }
                        if (state != 1) {
                            if (state == 2 && outgoing.edgeRing == ring) {
                                incoming.nextMin = outgoing;
                                state = 1;
                            }
                        } else if (sym.edgeRing == ring) {
                            incoming = sym;
                            state = 2;
                        }
                    }
                    if (state == 2) {
                        Preconditions.check("found null for first outgoing dirEdge", firstOut != null);
                        Preconditions.check("unable to link last incoming dirEdge", firstOut.edgeRing == ring);
                        incoming.nextMin = firstOut;
                    }
                    current = current.next;
                } while (current != ring.startEdge);
                ArrayList minimalRings = new ArrayList<>();
                OverlayDirectedEdge start = ring.startEdge;
                do {
                    // Every edge not yet in a minimal ring starts one, so each edge of the maximal
                    // ring ends in exactly one minimal ring.
                    if (start.minEdgeRing == null) {
                        minimalRings.add(new MinimalEdgeRing(start, ring.factory));
                    }
                    start = start.next;
                } while (start != ring.startEdge);
                int minimalCount = minimalRings.size();
                int shellCount = 0;
                int minimalIndex = 0;
                EdgeRing shell = null;
                while (minimalIndex < minimalCount) {
                    Object minimal = minimalRings.get(minimalIndex);
                    minimalIndex++;
                    EdgeRing minimalRing = (MinimalEdgeRing) minimal;
                    if (!minimalRing.hole) {
                        shellCount++;
                        shell = minimalRing;
                    }
                }
                // A maximal ring may split into at most one shell; its holes attach to that shell,
                // and with no shell all minimal rings become free holes.
                Preconditions.check("found two shells in MinimalEdgeRing list", shellCount <= 1);
                if (shell != null) {
                    int holeCandidates = minimalRings.size();
                    int holeIndex = 0;
                    while (holeIndex < holeCandidates) {
                        Object minimal = minimalRings.get(holeIndex);
                        holeIndex++;
                        EdgeRing minimalRing = (MinimalEdgeRing) minimal;
                        if (minimalRing.hole) {
                            minimalRing.shell = shell;
                            shell.holes.add(minimalRing);
                        }
                    }
                    shells.add(shell);
                    continue;
                }
                freeHoles.addAll(minimalRings);
                continue;
            }
            singleRings.add(ring);
        }
        int singleCount = singleRings.size();
        int singleIndex = 0;
        while (singleIndex < singleCount) {
            Object item = singleRings.get(singleIndex);
            singleIndex++;
            EdgeRing ring = (EdgeRing) item;
            // Rings that were not split go to the free holes or the shells by their own hole flag.
            if (ring.hole) {
                freeHoles.add(ring);
                continue;
            }
            shells.add(ring);
        }
        int holeCount = freeHoles.size();
        int holeIndex = 0;
        while (holeIndex < holeCount) {
            Object item = freeHoles.get(holeIndex);
            holeIndex++;
            EdgeRing hole = (EdgeRing) item;
            // Holes already attached while splitting are skipped; the rest search every shell for
            // the smallest one that contains them.
            if (hole.shell == null) {
                LinearRing holeRing = hole.ring;
                Envelope holeEnvelope = holeRing.getEnvelopeInternal();
                Coordinate firstPoint = holeRing.points.coordinates[0];
                int shellTotal = shells.size();
                int shellIndex = 0;
                EdgeRing bestShell = null;
                Envelope bestEnvelope = null;
                while (shellIndex < shellTotal) {
                    Object candidate = shells.get(shellIndex);
                    shellIndex++;
                    EdgeRing candidateShell = (EdgeRing) candidate;
                    LinearRing shellRing = candidateShell.ring;
                    Envelope shellEnvelope = shellRing.getEnvelopeInternal();
                    // A shell whose envelope equals the hole's, or does not cover it, cannot
                    // enclose the hole.
                    if (shellEnvelope.equals(holeEnvelope) || !shellEnvelope.covers(holeEnvelope)) {
                        continue;
                    }
                    Coordinate[] holePoints = holeRing.points.coordinates;
                    Coordinate[] shellPoints = shellRing.points.coordinates;
                    int pointIndex = 0;
                    // Pick the first hole point that is not also a vertex of the shell.
                    while (true) {
                        Coordinate testPoint;
                        if (pointIndex < holePoints.length) {
                            testPoint = holePoints[pointIndex];
                            int matchIndex = 0;
                            while (true) {
                                if (matchIndex >= shellPoints.length) {
                                    matchIndex = -1;
                                    break;
                                }
                                if (testPoint.equals(shellPoints[matchIndex])) {
                                    break;
                                }
                                matchIndex++;
                            }
                            if (matchIndex >= 0) {
                                pointIndex++;
                                continue;
                            }
                        } else {
                            testPoint = null;
                        }
                        // A candidate is accepted when the test point is not at location 2
                        // relative to it and it is the first match or nested within the best
                        // envelope so far, so the innermost containing shell wins.
                        if (PointLocation.locateInRing(testPoint, shellRing.points.coordinates) != 2 && (bestShell == null || bestEnvelope.covers(shellEnvelope))) {
                            bestEnvelope = candidateShell.ring.getEnvelopeInternal();
                            bestShell = candidateShell;
                        }
                        break;
                    }
                }
                // A hole with no enclosing shell fails with its first point as the location.
                if (bestShell == null) {
                    throw new TopologyException("unable to assign hole to a shell", (Coordinate) hole.points.get(0));
                }
                hole.shell = bestShell;
                bestShell.holes.add(hole);
            }
        }
    }

    /**
     * Returns true when any node's point equals, in 2D, one of the first buffer.size coordinates
     * of the buffer; empty nodes give false.
     */
    public static boolean anyEdgeMatches(CoordinateBuffer buffer, Collection nodes) {
        Iterator iterator = nodes.iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            int i = 0;
            if (!hasNext) {
                return false;
            }
            Coordinate coordinate = ((GraphNode) iterator.next()).point;
            for (; i < buffer.size; i++) {
                if (((Coordinate[]) buffer.coordinates)[i].equals2D(coordinate)) {
                    return true;
                }
            }
        }
    }

    /**
     * Returns the holder kept in primary.
     */
    @Override
    public final CallbackHolder getSource() {
        return (CallbackHolder) this.primary;
    }

    /**
     * Every call throws, so this instance cannot take a new holder.
     */
    @Override
    public final void setUnsupported(CallbackHolder holder) {
        throw new IllegalStateException();
    }

    /**
     * Computes nodes with the noder in primary, stores the split strings in secondary for
     * getSegments, then validates them, so getSegments returns the result only after this call.
     */
    @Override
    public final void setAndLink(Collection collection) {
        SegmentNoder noder = (SegmentNoder) this.primary;
        noder.computeNodes(collection);
        ArrayList substrings = NodedSegmentString.getNodedSubstrings(noder.segmentStrings);
        this.secondary = substrings;
        new NodingValidator(substrings).validate();
    }

    /**
     * Drops the completion source in primary from the map held in the secondary of the dispatcher
     * in secondary; with a kind-22 instance that is the task map failPendingCalls reads, so the
     * task is no longer failed by it.
     */
    @Override
    public final void removeFromMap(TaskImpl task) {
        ((Map) ((ActionDispatcher) this.secondary).secondary).remove((TaskCompletionSource) this.primary);
    }

    /**
     * For an area geometry on the given side, walks the star around the edge's origin and checks
     * that side locations agree across boundary edges, filling line locations of non-boundary
     * edges from the location carried around.
     */
    public final void resolveSideConflicts(DirectedEdge edge, int side) {
        Geometry geometry = ((Geometry[]) ((GeometryIndex) this.primary).geometries)[side];
        if (geometry == null || geometry.getDimension() != 2) {
            return;
        }
        edge.getClass();
        DirectedEdge current = edge;
        int degree = 0;
        do {
            degree++;
            current = current.sym.next;
        } while (current != edge);
        // A star with a single edge has no neighbours to compare, so nothing is checked.
        if (degree == 1) {
            return;
        }
        DirectedEdge start = edge;
        while (true) {
            EdgeLabel label = start.label;
            if (label.isBoundary(side)) {
                Preconditions.check(null, side == 0 ? label.leftA != -1 || label.rightA != -1 : label.leftB != -1 || label.rightB != -1);
                break;
            }
            start = start.sym.next;
            if (start == edge) {
                start = null;
                break;
            }
        }
        if (start == null) {
            return;
        }
        // The walk starts at the first boundary edge and carries its position-1 location; each
        // later boundary edge must show that value at position 2 and then passes on its own
        // position-1 value, while non-boundary edges receive the carried value.
        int location = start.label.getLocation(side, 1, start.forward);
        DirectedEdge next = start.sym.next;
        do {
            EdgeLabel label = next.label;
            boolean forward = next.forward;
            EdgeLabel nextLabel = next.label;
            if (!label.isBoundary(side)) {
                if (side == 0) {
                    label.lineA = location;
                } else {
                    label.lineB = location;
                }
            } else {
                Preconditions.check(null, side == 0 ? label.leftA != -1 || label.rightA != -1 : label.leftB != -1 || label.rightB != -1);
                if (nextLabel.getLocation(side, 2, forward) != location) {
                    throw new TopologyException(StringHelper.concat(side, "side location conflict: arg "), next.origin);
                }
                location = nextLabel.getLocation(side, 1, forward);
                // A boundary edge with one known side and one unknown side cannot continue the
                // walk and fails.
                if (location == -1) {
                    Preconditions.fail("found single null side at " + next);
                    throw null;
                }
            }
            next = next.sym.next;
        } while (next != start);
    }

    /**
     * Never reports cancellation.
     */
    @Override
    public final boolean isCancelled() {
        return false;
    }

    /**
     * Done once the found set equals the wanted set; found starts as {X, Y}, so a wanted set of
     * {X, Y, Z} is done after the first coordinate with a non-NaN Z.
     */
    @Override
    public final boolean isDone() {
        return ((EnumSet) this.secondary).equals((EnumSet) this.primary);
    }

    /**
     * Completes the task of the completion source in secondary with a null result.
     */
    @Override
    public final void finish() {
        ((TaskCompletionSource) this.secondary).task.trySetResult(null);
    }

    /**
     * Loads the events for the context in secondary by running a kind 8 dispatcher, which runs
     * apply, inside a transaction of the store held by the uploader in primary.
     */
    @Override
    public final Object getPoints() {
        EventUploader uploader = (EventUploader) this.primary;
        TransportContext context = (TransportContext) this.secondary;
        SQLiteEventStore store = (SQLiteEventStore) uploader.eventStore;
        store.getClass();
        return (Iterable) store.inTransaction(new ActionDispatcher(store, 8, context));
    }

    /**
     * Returns what setAndLink stored, or whatever secondary held before that call.
     */
    @Override
    public final Collection getSegments() {
        return (Collection) this.secondary;
    }

    /**
     * Spreads known line locations on one side through the graph: edges of dimension 1 or 3 whose
     * location is known seed a stack, and each popped edge copies its location to unknown edges in
     * its origin star, pushing their sym so the spread continues from the far node.
     */
    public final void propagateSideLocations(int side) {
        ArrayList edges = (ArrayList) this.secondary;
        ArrayList known = new ArrayList<>();
        int size = edges.size();
        boolean isLine = false;
        int index = 0;
        while (index < size) {
            Object item = edges.get(index);
            index++;
            DirectedEdge edge = (DirectedEdge) item;
            EdgeLabel label = edge.label;
            if (side == 0) {
                int dimension = label.dimA;
                if (dimension != 1 && dimension != 3) {
                    continue;
                }
            } else {
                int dimension = label.dimB;
                if (dimension != 1 && dimension != 3) {
                    continue;
                }
            }
            if (!label.isLineLocationUnknown(side)) {
                known.add(edge);
            }
        }
        if (known.size() > 0) {
            ArrayDeque deque = new ArrayDeque<>(known);
            // When the side's geometry has dimension 1, only location 2 is spread; other known
            // values stay local.
            if (((GeometryIndex) this.primary).getDimension(side) == 1) {
                isLine = true;
            }
            while (!deque.isEmpty()) {
                DirectedEdge edge = (DirectedEdge) deque.removeFirst();
                EdgeLabel label = edge.label;
                int location;
                if (side == 0) {
                    location = label.lineA;
                } else {
                    location = label.lineB;
                }
                if (isLine && location != 2) {
                    continue;
                }
                DirectedEdge next = edge.sym.next;
                do {
                    EdgeLabel nextLabel = next.label;
                    // Only unknown locations are set and pushed, so each edge is assigned at most
                    // once and the loop ends.
                    if (nextLabel.isLineLocationUnknown(side)) {
                        if (side == 0) {
                            nextLabel.lineA = location;
                        } else {
                            nextLabel.lineB = location;
                        }
                        deque.addFirst(next.sym);
                    }
                    next = next.sym.next;
                } while (next != edge);
            }
        }
    }

    /**
     * Loads the saved bundle into the registry in primary; it must run before the owner reaches
     * STARTED and only once per registry.
     */
    public final void performRestore(Bundle bundle) {
        SavedStateRegistryImpl registry = (SavedStateRegistryImpl) this.primary;
        StateOwner owner = registry.owner;
        if (!registry.attached) {
            registry.attach();
        }
        if (owner.getLifecycle().currentState.compareTo(Lifecycle.State.STARTED) >= 0) {
            String message = "performRestore cannot be called when owner is " + owner.getLifecycle().currentState;
            throw new IllegalStateException(message.toString());
        }
        if (registry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // The registry's state lives in a nested bundle under one key; a null bundle or one
        // without that key leaves nothing to restore.
        registry.restoredState = bundle != null && bundle.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")
                ? BundleUtil.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle) : null;
        registry.restored = true;
    }

    /**
     * Writes all registry state into outBundle under the nested key, starting from restored state
     * no provider has consumed yet.
     */
    public final void performSave(Bundle outBundle) {
        SavedStateRegistryImpl registry = (SavedStateRegistryImpl) this.primary;
        Bundle components = BundleKt.bundleOf(Arrays.copyOf(new Pair[0], 0));
        Bundle restored = registry.restoredState;
        if (restored != null) {
            components.putAll(restored);
        }
        // Providers are read under the registry lock; a provider's fresh bundle overwrites an
        // unconsumed restored entry with the same key because it is put afterwards.
        synchronized (registry.lock) {
            for (Map.Entry entry : (Set<Map.Entry>) registry.providers.entrySet()) {
                String key = (String) entry.getKey();
                Bundle saved = ((SavedStateProvider) entry.getValue()).saveState();
                Intrinsics.checkNotNull(key, "key");
                components.putBundle(key, saved);
            }
        }
        // An empty result writes nothing, so a later restore finds no key and keeps null state.
        if (!components.isEmpty()) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
        }
    }

    /**
     * Takes the pre (flag 4) or post (flag 8) layout info for a holder and clears that flag;
     * returns null when the holder has no record or the flag is not set.
     */
    public final RecyclerView.ItemAnimator.ItemHolderInfo popLayoutInfo(RecyclerView.ViewHolder holder, int flag) {
        SimpleArrayMap records = (SimpleArrayMap) this.primary;
        int index = records.indexOfKey(holder);
        if (index >= 0) {
            InfoRecord record = (InfoRecord) records.valueAt(index);
            if (record != null) {
                int flags = record.flags;
                if ((flags & flag) != 0) {
                    int remaining = record.flags = flags & ~flag;
                    RecyclerView.ItemAnimator.ItemHolderInfo info;
                    if (flag == 4) {
                        info = record.preInfo;
                    } else {
                        if (flag != 8) {
                            throw new IllegalArgumentException("Must provide flag PRE or POST");
                        }
                        info = record.postInfo;
                    }
                    // The record is released to the pool once neither 4 nor 8 remains, even when
                    // bit 1 is still set. Example: flags 12 popping 4 leaves 8 and keeps the
                    // record; flags 5 popping 4 leaves 1 and releases it.
                    if ((remaining & 0xc) == 0) {
                        records.removeAt(index);
                        record.flags = 0;
                        record.preInfo = null;
                        record.postInfo = null;
                        InfoRecord.POOL.release(record);
                    }
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Keys are unique: a second registration under a key already present throws, checked under the
     * registry lock.
     */
    public final void registerSavedStateProvider(String key, SavedStateProvider provider) {
        Intrinsics.checkNotNull(provider, "provider");
        SavedStateRegistryImpl registry = (SavedStateRegistryImpl) this.primary;
        synchronized (registry.lock) {
            if (registry.providers.containsKey(key)) {
                throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
            }
            registry.providers.put(key, provider);
        }
    }

    /**
     * Clears bit 1 of the holder's record flags; a holder without a record is ignored.
     */
    public final void clearDisappearedFlag(RecyclerView.ViewHolder holder) {
        InfoRecord record = (InfoRecord) ((SimpleArrayMap) this.primary).get(holder);
        if (record == null) {
            return;
        }
        record.flags &= ~1;
    }

    /**
     * Forgets a holder: the last matching entry in the old-holder array is marked deleted and the
     * array flagged for compaction, then its info record is released to the pool.
     */
    public final void removeHolder(RecyclerView.ViewHolder holder) {
        HolderSparseArray oldHolders = (HolderSparseArray) this.secondary;
        int index = oldHolders.size() - 1;
        while (index >= 0) {
            if (holder != oldHolders.valueAt(index)) {
                index--;
                continue;
            }
            Object[] values = oldHolders.values;
            Object value = values[index];
            Object deleted = SparseArrays.DELETED;
            if (value != deleted) {
                values[index] = deleted;
                oldHolders.garbage = true;
            }
            break;
        }
        InfoRecord record = (InfoRecord) ((SimpleArrayMap) this.primary).remove(holder);
        if (record != null) {
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            InfoRecord.POOL.release(record);
        }
    }

    /**
     * Registers the target class for recreation after a restart; refused once state can no longer
     * be saved.
     */
    public final void runOnRecreation() {
        if (!((SavedStateRegistryImpl) this.primary).allowingSavingState) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        Recreator recreator = (Recreator) this.secondary;
        this.secondary = recreator == null ? new Recreator(this) : recreator;
        try {
            // The class must have a no-argument constructor; otherwise an IllegalArgumentException
            // carries the lookup failure as its cause.
            RecreationTarget.class.getDeclaredConstructor(null);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + RecreationTarget.class.getSimpleName()
                    + " must have default constructor in order to be automatically recreated", e);
        }
        // Class names go into a linked set, so a second call adds no duplicate and order of
        // registration is kept.
        Recreator current = (Recreator) this.secondary;
        if (current != null) {
            String name = RecreationTarget.class.getName();
            ((LinkedHashSet) current.classNames).add(name);
        }
    }

    /**
     * Fails pending results and tasks with the given status; all=false limits this to entries
     * whose stored value is true.
     */
    public final void failPendingCalls(boolean all, Status status) {
        HashMap results;
        // Each map is copied under its own lock and the copies are iterated unlocked, so failure
        // callbacks can change the original maps.
        synchronized ((Map) this.primary) {
            results = new HashMap<>((Map) this.primary);
        }
        HashMap tasks;
        synchronized ((Map) this.secondary) {
            tasks = new HashMap<>((Map) this.secondary);
        }
        for (Map.Entry entry : (Set<Map.Entry>) results.entrySet()) {
            if (!all && !(Boolean) entry.getValue()) {
                continue;
            }
            ((BasePendingResult) entry.getKey()).forceFailureUnlessReady(status);
        }
        for (Map.Entry entry : (Set<Map.Entry>) tasks.entrySet()) {
            if (!all && !(Boolean) entry.getValue()) {
                continue;
            }
            ((TaskCompletionSource) entry.getKey()).trySetException(new ApiException(status));
        }
    }

    /**
     * Kind 8 transaction body: reads up to the configured batch size of events for the context,
     * then attaches their metadata; a context with no id yields an empty list.
     */
    @Override
    public final Object apply(Object obj) {
        SQLiteEventStore store = (SQLiteEventStore) this.primary;
        TransportContext context = (TransportContext) this.secondary;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        Encoding encoding = SQLiteEventStore.DEFAULT_ENCODING;
        store.getClass();
        ArrayList events = new ArrayList<>();
        Long contextId = SQLiteEventStore.getContextId(database, context);
        if (contextId != null) {
            SQLiteEventStore.tryWithCursor(database.query("events",
                    new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload",
                    "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null,
                    String.valueOf(store.config.loadBatchSize)), new BoundAction(store, events, context, 16));
        }
        HashMap metadataByEvent = new HashMap<>();
        // The metadata selection lists every event id. Example: ids 3 and 7 give "event_id IN
        // (3,7)"; no events give "event_id IN ()".
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            builder.append(((PersistedEvent) events.get(i)).id);
            if (i < events.size() - 1) {
                builder.append(',');
            }
        }
        StringBuilder selection = builder.append(')');
        SQLiteEventStore.tryWithCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(), null,
                null, null, null), new CallbackAction(metadataByEvent, 12));
        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            PersistedEvent event = (PersistedEvent) iterator.next();
            long id = event.id;
            // Events without metadata are kept as loaded; others are rebuilt with their metadata
            // and replaced in place through the iterator.
            if (!metadataByEvent.containsKey(id)) {
                continue;
            }
            EventBuilder eventBuilder = event.event.toBuilder();
            for (Metadata metadata : (Set<Metadata>) metadataByEvent.get(id)) {
                eventBuilder.addMetadata(metadata.key, metadata.value);
            }
            TransportContext eventContext = event.context;
            EventInternal rebuilt = eventBuilder.build();
            iterator.set(new PersistedEvent(id, eventContext, rebuilt));
        }
        return events;
    }

    /**
     * Applies system insets to the sheet view as padding and margins according to the behaviour's
     * flags, then refreshes the peek height when bottom padding or gesture insets are in use.
     */
    @Override
    public final WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        BottomSheetInsets sheetInsets = (BottomSheetInsets) this.primary;
        ViewUtils.RelativePadding padding = (ViewUtils.RelativePadding) this.secondary;
        // The stored relative padding is the view's starting padding, so repeated inset passes add
        // insets to the same base rather than growing the padding.
        int start = padding.start;
        int end = padding.end;
        int bottom = padding.bottom;
        WindowInsetsImpl impl = insets.impl;
        Insets systemValues = impl.getInsets(519);
        Insets gestureValues = impl.getInsets(32);
        BottomSheetBehavior behavior = sheetInsets.behavior;
        int top = systemValues.top;
        int right = systemValues.right;
        int left = systemValues.left;
        behavior.insetTop = top;
        boolean rtl = ViewUtils.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean paddingBottomEnabled = behavior.paddingBottomSystemWindowInsets;
        if (paddingBottomEnabled) {
            // Bottom padding is the system window bottom plus the base bottom, and that bottom
            // inset is also stored on the behaviour.
            paddingBottom = (behavior.insetBottom = insets.getSystemWindowBottom()) + bottom;
        }
        if (behavior.paddingLeftSystemWindowInsets) {
            // Left and right padding add the start or end base according to layout direction.
            // Example: LTR, start 16, left inset 24 gives 40; in RTL the end base is used instead.
            paddingLeft = (rtl ? end : start) + left;
        }
        if (behavior.paddingRightSystemWindowInsets) {
            paddingRight = (!rtl ? end : start) + right;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginLeftEnabled = behavior.marginLeftSystemWindowInsets;
        boolean changed = true;
        boolean marginChanged;
        // Margins are only written when enabled and different; changed records whether any of
        // left, right or top margins were written, so layout params are only reset when needed.
        if (marginLeftEnabled && layoutParams.leftMargin != left) {
            layoutParams.leftMargin = left;
            marginChanged = true;
        } else {
            marginChanged = false;
        }
        if (behavior.marginRightSystemWindowInsets && layoutParams.rightMargin != right) {
            layoutParams.rightMargin = right;
            marginChanged = true;
        }
        if (behavior.marginTopSystemWindowInsets) {
            int topMargin = layoutParams.topMargin;
            int insetTop = systemValues.top;
            if (topMargin != insetTop) {
                layoutParams.topMargin = insetTop;
            } else {
                changed = marginChanged;
            }
        } else {
            changed = marginChanged;
        }
        if (changed) {
            view.setLayoutParams(layoutParams);
        }
        // Padding is always reapplied; sides whose flag is off keep the view's current values.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean useGestureInsets = sheetInsets.gestureInsets;
        if (useGestureInsets) {
            behavior.gestureInsetBottom = gestureValues.bottom;
        }
        if (!paddingBottomEnabled && !useGestureInsets) {
            return insets;
        }
        behavior.updatePeekHeight();
        return insets;
    }

    /**
     * Stores post-layout info for a holder, taking a record from the pool if it has none; bit 8 is
     * the flag popLayoutInfo(holder, 8) reads.
     */
    public final void addToPostLayout(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo info) {
        SimpleArrayMap records = (SimpleArrayMap) this.primary;
        InfoRecord record = (InfoRecord) records.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            records.put(holder, record);
        }
        record.postInfo = info;
        record.flags |= 8;
    }

    /**
     * Returns the nested bundle saved under key and removes it, so a second call for the same key
     * returns null; once every key is consumed the restored state is dropped entirely.
     */
    public final Bundle consumeRestoredStateForKey(String key) {
        SavedStateRegistryImpl registry = (SavedStateRegistryImpl) this.primary;
        if (!registry.restored) {
            throw new IllegalStateException("You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state");
        }
        Bundle restored = registry.restoredState;
        if (restored == null) {
            return null;
        }
        Bundle bundle = restored.containsKey(key) ? BundleUtil.getBundle(key, restored) : null;
        restored.remove(key);
        if (restored.isEmpty()) {
            registry.restoredState = null;
        }
        return bundle;
    }

    /**
     * Sends the callback to the map delegate in secondary as a one-way call, wrapped in a stub
     * binder; a remote failure is rethrown as an unchecked RemoteCallException.
     */
    public final void requestMapAsync(OnMapReadyCallback callback) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            BinderProxy delegate = (MapFragmentDelegate) this.secondary;
            MapReadyCallbackStub stub = new MapReadyCallbackStub(callback);
            Parcel data = delegate.obtainData();
            MapParcelHelper.writeStrongInterface(data, stub);
            delegate.transactOneway(data, 12);
        } catch (RemoteException e) {
            throw new RemoteCallException(e);
        }
    }

    @Override
    public final String toString() {
        // Kind 1 prints the target's simple class name and the recorded pairs, for example
        // "Point{x=5, y=2}"; kind 20 prints the two insets as bounds.
        switch (this.kind) {
            case 1:
                StringBuilder sb = new StringBuilder(100);
                sb.append(this.secondary.getClass().getSimpleName());
                sb.append('{');
                ArrayList pairs = (ArrayList) this.primary;
                int size = pairs.size();
                for (int i = 0; i < size; i++) {
                    sb.append((String) pairs.get(i));
                    if (i < size - 1) {
                        sb.append(", ");
                    }
                }
                sb.append('}');
                return sb.toString();
            case 20:
                return "Bounds{lower=" + ((Insets) this.primary) + " upper=" + ((Insets) this.secondary) + "}";
            default:
                return super.toString();
        }
    }

    /**
     * Sets primary only; secondary stays null.
     */
    public ActionDispatcher(Object primary, int kind) {
        this.kind = kind;
        this.primary = primary;
    }

    public ActionDispatcher(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Argument order differs from the three-argument constructor: secondary comes first, and the
     * marker is ignored.
     */
    public ActionDispatcher(Object secondary, Object primary, int kind, boolean marker) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Kind 26 keeps the map delegate in secondary for requestMapAsync and rejects a null fragment
     * before storing it.
     */
    public ActionDispatcher(SupportMapFragment fragment, MapFragmentDelegate delegate) {
        this.kind = 26;
        this.secondary = delegate;
        ArgumentChecks.checkNotNull(fragment);
        this.primary = fragment;
    }

    /**
     * Kind 1 string builder: the target whose class name toString prints, plus an empty list for
     * appendPair.
     */
    public ActionDispatcher(Object target) {
        this.kind = 1;
        this.secondary = target;
        this.primary = new ArrayList<>();
    }

    /**
     * Kind 10 pairs the registry with a nested kind 9 instance built on the same registry.
     */
    public ActionDispatcher(SavedStateRegistryImpl registry) {
        this.kind = 10;
        this.primary = registry;
        this.secondary = new ActionDispatcher(registry, 9);
    }

    public ActionDispatcher(int kind) {
        this.kind = kind;
        // Kind 22 keeps two synchronized weak-key maps, for pending results and tasks, so
        // failPendingCalls can snapshot them under their locks; kind 23 keeps an int map and the
        // availability instance; any other kind gets the holder record map and old-holder array
        // used by the list methods.
        switch (kind) {
            case 22:
                primary = Collections.synchronizedMap(new WeakHashMap<>());
                secondary = Collections.synchronizedMap(new WeakHashMap<>());
                return;
            case 23: {
                GoogleApiAvailabilityLight availability = GoogleApiAvailabilityLight.getInstance();
                primary = new SparseIntArray();
                secondary = availability;
                return;
            }
            default:
                primary = new SimpleArrayMap(0);
                secondary = new HolderSparseArray();
                return;
        }
    }

    /**
     * Kind 6 keeps the factory used to build rings and polygons and starts an empty shell list for
     * linkShellsAndHoles.
     */
    public ActionDispatcher(GeometryFactory factory) {
        this.kind = 6;
        this.secondary = new ArrayList<>();
        this.primary = factory;
    }

    public ActionDispatcher(CoordinateBuffer buffer, boolean marker) {
        this.kind = 11;
        this.primary = buffer;
    }

    /**
     * Kind 16 keeps the adapter and one check state, starting with flags 0, which
     * isViewWithinBounds and findView overwrite.
     */
    public ActionDispatcher(LayoutAdapter adapter) {
        this.kind = 16;
        this.primary = adapter;
        CheckState state = new CheckState();
        state.flags = 0;
        this.secondary = state;
    }

    /**
     * Kind 19 starts the found set with X and Y, since every coordinate has them, and keeps the
     * wanted set in primary.
     */
    public ActionDispatcher(EnumSet wanted) {
        this.kind = 19;
        this.secondary = EnumSet.of(Ordinate.X, Ordinate.Y);
        this.primary = wanted;
    }
}
