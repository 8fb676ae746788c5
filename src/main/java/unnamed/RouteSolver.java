/*
 * Serves two separate jobs through one set of fields. mergeRoutes overlays two shapes: it nodes
 * both inputs and merges coincident edges with their labels. It then labels every node and edge
 * end as inside, on or outside each input, and assembles the points, lines and areas lying inside
 * or on the boundary of at least one input. The other path queues lifecycle tasks and map-ready
 * callbacks. addListener and initializeMap then try to create a map fragment delegate; once
 * delegate is set, tasks run at once and queued callbacks are handed to it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

// The fields hold either overlay state or map fragment state, depending on the constructor used.
public final class RouteSolver
{
    /**
     * In overlay use, this is the EdgeBuilder pair for inputs 0 and 1; in map use, the Bundle
     * gathered by addListener.
     */
    public Cloneable savedState;
    /**
     * In overlay use, the SegmentIntersectionFinder. In map use, the fragment delegate; once it is
     * non-null, addListener runs tasks immediately and initializeMap returns early.
     */
    public Object delegate;
    /**
     * In overlay use, the LocationFinder for point lookups; in map use, the LinkedList of
     * PendingTask created by the first addListener.
     */
    public Object lifecycleQueue;
    /**
     * In overlay use, the first input's ShapeFactory; in map use, the DepthTable that receives the
     * delegate.
     */
    public final Object callback;
    /**
     * In overlay use, the NodeGraph holding the result; in map use, the SupportMapFragment.
     */
    public final Object fragment;
    /**
     * In overlay use, the EntryTable of unique edges. In map use, it stays null until addListener
     * copies callback into it, and initializeMap requires that.
     */
    public Object pendingHandler;
    /**
     * In overlay use, the result areas once mergeRoutes has run; in map use, the
     * OnMapReadyCallback objects waiting for a delegate.
     */
    public ArrayList pendingActions;
    /**
     * In overlay use, the result lines; in map use, it is read as the Activity used to create the
     * delegate.
     */
    public Object activity;

    public RouteSolver(final SupportMapFragment mapFragment) {
        // In map use, the DepthTable is built with this instance, and the callback queue starts
        // empty.
        this.callback = new DepthTable(this, 24);
        this.pendingActions = new ArrayList();
        this.fragment = mapFragment;
    }

    public RouteSolver(final Shape first, final Shape second) {
        final SegmentIntersectionFinder finder = new SegmentIntersectionFinder(1);
        this.delegate = finder;
        final ShapeFactory factory = first.factory;
        // The finder takes the larger precision by compareTo; on a tie, the first input's
        // precision is used.
        if (factory.precision.compareTo(second.factory.precision) >= 0) {
            finder.precision = factory.precision;
        }
        else {
            finder.precision = second.factory.precision;
        }
        final EdgeBuilder[] builders = new EdgeBuilder[2];
        this.savedState = builders;
        // Indexes 0 and 1 here are the input numbers that every label side uses later.
        builders[0] = new EdgeBuilder(0, first);
        builders[1] = new EdgeBuilder(1, second);
        this.lifecycleQueue = new LocationFinder();
        this.pendingHandler = new EntryTable(15);
        this.pendingActions = new ArrayList();
        this.activity = new ArrayList();
        new ArrayList();
        this.fragment = new NodeGraph(new LabelledNodeFactory());
        this.callback = factory;
    }

    public static Shape mergeRoutes(final Shape first, final Shape second) {
        final RouteSolver set = new RouteSolver(first, second);
        final LocationFinder lifecycleQueue = (LocationFinder)set.lifecycleQueue;
        final ShapeFactory callback = (ShapeFactory)set.callback;
        final EntryTable pendingHandler = (EntryTable)set.pendingHandler;
        final NodeGraph fragment = (NodeGraph)set.fragment;
        // Before any edges are added, each input's own nodes are copied into the result graph's
        // node table together with their location for that input.
        set.propagateDepth(0);
        set.propagateDepth(1);
        final EdgeBuilder[] builders = (EdgeBuilder[])set.savedState;
        final SegmentIntersectionFinder finder = (SegmentIntersectionFinder)set.delegate;
        // Each input is first noded against itself. The sweep below then holds the edges of both
        // inputs, and both inputs' boundary nodes are passed to the intersector.
        builders[0].computeLabels(finder);
        builders[1].computeLabels(finder);
        final EdgeBuilder edgeBuilder = builders[0];
        final EdgeBuilder edgeBuilder2 = builders[1];
        edgeBuilder.getClass();
        final ActionDispatcher edgeset = new ActionDispatcher(finder, true);
        final Collection boundary = edgeBuilder.getBoundaryNodes();
        final Collection boundary2 = edgeBuilder2.getBoundaryNodes();
        final Collection[] secondary = new Collection[2];
        edgeset.secondary = secondary;
        secondary[0] = boundary;
        secondary[1] = boundary2;
        final SweepIntersector sweep = new SweepIntersector();
        sweep.events = new ArrayList();
        final ArrayList edges = (ArrayList)edgeBuilder.edges;
        final ArrayList edges2 = (ArrayList)edgeBuilder2.edges;
        sweep.addEdges(edges, edges);
        sweep.addEdges(edges2, edges2);
        sweep.computeIntersections(edgeset);
        final ArrayList list2 = new ArrayList();
        // Splitting at the found nodes writes the pieces of both inputs into one list, so
        // coincident pieces from different inputs meet in the merge below.
        builders[0].splitAtNodes(list2);
        builders[1].splitAtNodes(list2);
        // Edges with the same point sequence are merged into the first one seen.
        for (final Object item : list2) {
            final GraphEdge edge = (GraphEdge)item;
            pendingHandler.getClass();
            final PointSequenceKey key = new PointSequenceKey(edge.points);
            final GraphEdge existing = (GraphEdge)((TreeMap)pendingHandler.index).get(key);
            if (existing != null) {
                final LocationLabel existingLabel = existing.label;
                LocationLabel labelToMerge = edge.label;
                // When the match runs the opposite way, the incoming label is copied and positions
                // 1 and 2 are swapped on both sides. This lines up left and right with the
                // existing edge.
                if (!existing.hasSameDirection(edge)) {
                    labelToMerge = new LocationLabel(edge.label);
                    final LocationSet[] sets = labelToMerge.entries;
                    final int[] values0 = (int[])sets[0].values;
                    if (values0.length > 1) {
                        final int swap = values0[1];
                        values0[1] = values0[2];
                        values0[2] = swap;
                    }
                    final int[] values1 = (int[])sets[1].values;
                    if (values1.length > 1) {
                        final int swap = values1[1];
                        values1[1] = values1[2];
                        values1[2] = swap;
                    }
                }
                final DepthTable depth = existing.depth;
                depth.getClass();
                // The depth table starts as all -1. On the first merge it is seeded with the
                // existing edge's own label, so that edge is counted before the incoming one is
                // added.
                boolean unset = true;
                for (int side = 0; side < 2 && unset; ++side) {
                    for (int pos = 0; pos < 3; ++pos) {
                        if (((int[][])depth.depths)[side][pos] != -1) {
                            unset = false;
                            break;
                        }
                    }
                }
                if (unset) {
                    depth.add(existingLabel);
                }
                depth.add(labelToMerge);
                existingLabel.merge(labelToMerge);
            }
            else {
                // On the first sight of a point sequence, the edge itself is stored, and later
                // duplicates merge into it.
                pendingHandler.add(edge);
            }
        }
        final ArrayList edgeList = (ArrayList)pendingHandler.items;
        for (final Object item : edgeList) {
            final GraphEdge edge = (GraphEdge)item;
            final LocationLabel label = edge.label;
            final DepthTable depth = edge.depth;
            depth.getClass();
            final int[][] depths = (int[][])depth.depths;
            boolean unset = true;
            for (int side = 0; side < 2 && unset; ++side) {
                for (int pos = 0; pos < 3; ++pos) {
                    if (depths[side][pos] != -1) {
                        unset = false;
                        break;
                    }
                }
            }
            // An edge that never merged keeps an unset depth table, and its label is left
            // untouched.
            if (unset) {
                continue;
            }
            // Reduce the depths to 0/1 relative to the smaller side.
            for (int side = 0; side < 2; ++side) {
                if (depths[side][1] != -1) {
                    // Example: left 3 and right 2 give min 2, so left becomes 1 and right 0. A
                    // negative minimum is raised to 0 before the comparison.
                    int min = depths[side][2];
                    if (min >= depths[side][1]) {
                        min = depths[side][1];
                    }
                    if (min < 0) {
                        min = 0;
                    }
                    for (int pos = 1; pos < 3; ++pos) {
                        depths[side][pos] = depths[side][pos] > min ? 1 : 0;
                    }
                }
            }
            for (int side = 0; side < 2; ++side) {
                final LocationSet[] sets = label.entries;
                if (!sets[side].isEmpty() && label.isArea()) {
                    final int left = depths[side][1];
                    if (left != -1) {
                        // With equal depths, the side entry collapses to a single value, its first
                        // one, and its left and right entries are dropped.
                        if (depths[side][2] - depths[side][1] == 0) {
                            final int[] values = (int[])sets[side].values;
                            if (values.length > 1) {
                                sets[side] = new LocationSet(values[0]);
                            }
                        }
                        else {
                            // Otherwise depth 1 maps to interior 0 and depth 0 to exterior 2; for
                            // example, left 1 and right 0 give left 0 and right 2.
                            Checks.check("depth of LEFT side has not been initialized", left != -1);
                            ((int[])sets[side].values)[1] = depths[side][1] <= 0 ? 2 : 0;
                            Checks.check("depth of RIGHT side has not been initialized", depths[side][2] != -1);
                            ((int[])sets[side].values)[2] = depths[side][2] <= 0 ? 2 : 0;
                        }
                    }
                }
            }
        }
        // Closed three-point area edges are replaced by a two-point edge.
        final ArrayList list3 = new ArrayList();
        // The iterator is used directly because matching edges are removed from the table's item
        // list during the walk. Their replacements are collected and added only after it ends.
        final Iterator iterator = edgeList.iterator();
        while (iterator.hasNext()) {
            final GraphEdge edge = (GraphEdge)iterator.next();
            final LocationLabel label = edge.label;
            final Coordinate[] points = edge.points;
            if (!label.isArea() || points.length != 3 || !points[0].equals(points[2])) {
                continue;
            }
            iterator.remove();
            // The replacement runs from the first point to the middle point. It keeps only each
            // input's single location from the old label.
            final Coordinate[] jms = { points[0], points[1] };
            final LocationLabel source = edge.label;
            final LocationLabel copy = new LocationLabel();
            for (int n9 = 0; n9 < 2; ++n9) {
                copy.setLocation(n9, source.locationOf(n9));
            }
            list3.add(new GraphEdge(jms, copy));
        }
        for (final Object item : list3) {
            pendingHandler.add((GraphEdge)item);
        }
        // Every remaining edge is wrapped with its points and passed to the noding checker before
        // the graph is built.
        final ArrayList list4 = new ArrayList();
        for (final Object item : edgeList) {
            final GraphEdge edge = (GraphEdge)item;
            final NodingEntry entry = new NodingEntry();
            entry.points = edge.points;
            entry.data = edge;
            list4.add(entry);
        }
        new NodingChecker(list4).check();
        // Adding the edges creates the graph nodes and their oriented edge ends; edgeEnds is the
        // list that the later selection passes walk.
        fragment.addEdges(edgeList);
        final ArrayList list6 = (ArrayList)fragment.edgeEnds;
        for (final GraphNode node : (Collection<GraphNode>)fragment.nodes()) {
            final EdgeStar star = node.star;
            star.getClass();
            final ModuleInstallHelper boundaryRule = builders[0].factory;
            final Iterator starEnds = star.iterator();
            while (starEnds.hasNext()) {
                ((OrientedEdge)starEnds.next()).getClass();
            }
            // Side locations are spread around each node's star for each input before unset
            // entries are filled.
            star.propagateSide(0);
            star.propagateSide(1);
            // If any end already shows an input as a single boundary location (1), unset entries
            // for that input at this node become exterior 2 without a point lookup.
            final boolean[] collapsed = { false, false };
            final Iterator collapseEnds = star.iterator();
            while (collapseEnds.hasNext()) {
                final LocationLabel sideLabel = ((OrientedEdge)collapseEnds.next()).sideLabel;
                for (int index = 0; index < 2; ++index) {
                    if (((int[])sideLabel.entries[index].values).length == 1 && sideLabel.locationOf(index) == 1) {
                        collapsed[index] = true;
                    }
                }
            }
            final Iterator fillEnds = star.iterator();
            while (fillEnds.hasNext()) {
                final OrientedEdge end = (OrientedEdge)fillEnds.next();
                final LocationLabel sideLabel = end.sideLabel;
                for (int side = 0; side < 2; ++side) {
                    final LocationSet locations = sideLabel.entries[side];
                    boolean hasUnset = false;
                    for (int pos = 0; pos < ((int[])locations.values).length; ++pos) {
                        if (((int[])locations.values)[pos] == -1) {
                            hasUnset = true;
                            break;
                        }
                    }
                    if (!hasUnset) {
                        continue;
                    }
                    int location;
                    if (collapsed[side]) {
                        location = 2;
                    }
                    else {
                        final Coordinate point = end.point;
                        final int[] cached = (int[])star.locations;
                        // The located value is cached per star and input. An empty input, or
                        // bounds that don't cover the point, gives 2 without calling ShapeLocator.
                        if (cached[side] == -1) {
                            final Shape shape = builders[side].geometry;
                            cached[side] = shape.isEmpty() || !shape.bounds().covers(point) ? 2 : ShapeLocator.locate(point, shape);
                        }
                        location = cached[side];
                    }
                    sideLabel.fillUnset(side, location);
                }
            }
            // The star label marks an input as 0 when any incident edge is interior or boundary
            // for it, and leaves that input unset otherwise.
            star.label = new LocationLabel();
            final Iterator labelEnds = star.iterator();
            while (labelEnds.hasNext()) {
                final LocationLabel edgeLabel = ((OrientedEdge)labelEnds.next()).edge.label;
                for (int side = 0; side < 2; ++side) {
                    final int location = edgeLabel.locationOf(side);
                    if (location == 0 || location == 1) {
                        ((LocationLabel)star.label).setLocation(side, 0);
                    }
                }
            }
        }
        // Each end merges its twin's side label; since every end is visited, both directions of an
        // edge are merged.
        for (final GraphNode node : (Collection<GraphNode>)fragment.nodes()) {
            final Iterator ends = node.star.iterator();
            while (ends.hasNext()) {
                final OrientedEdge end = (OrientedEdge)ends.next();
                end.sideLabel.merge(end.twin.sideLabel);
            }
        }
        for (final GraphNode node : (Collection<GraphNode>)fragment.nodes()) {
            final LocationLabel starLabel = (LocationLabel)node.star.label;
            node.label.merge(starLabel);
        }
        // A node known for exactly one input gets its location in the other input by a point
        // lookup; nodes known for both or for neither are left as they are. Unset entries on its
        // edge ends then take the node's locations.
        for (final GraphNode node : (Collection<GraphNode>)fragment.nodes()) {
            final LocationLabel label = node.label;
            final Coordinate point = node.point;
            final LocationSet[] sets = label.entries;
            int known = !sets[0].isEmpty() ? 1 : 0;
            if (!sets[1].isEmpty()) {
                known++;
            }
            if (known == 1) {
                if (label.entries[0].isEmpty()) {
                    final int location = lifecycleQueue.locate(point, ((EdgeBuilder[])set.savedState)[0].geometry);
                    node.label.setLocation(0, location);
                }
                else {
                    final int location = lifecycleQueue.locate(point, ((EdgeBuilder[])set.savedState)[1].geometry);
                    node.label.setLocation(1, location);
                }
            }
            final Iterator ends = node.star.iterator();
            while (ends.hasNext()) {
                final LocationLabel sideLabel = ((OrientedEdge)ends.next()).sideLabel;
                sideLabel.fillUnset(0, label.locationOf(0));
                sideLabel.fillUnset(1, label.locationOf(1));
            }
        }
        // An area end is picked when the location on its right, position 2, is interior or
        // boundary for either input, unless it is an interior edge.
        for (final Object item : list6) {
            final OrientedEdge end = (OrientedEdge)item;
            final LocationLabel sideLabel = end.sideLabel;
            if (sideLabel.isArea() && !end.isInteriorEdge() && eitherInside(sideLabel.locationAt(0, 2), sideLabel.locationAt(1, 2))) {
                end.selected = true;
            }
        }
        // When both directions of an edge are picked, the result lies on both sides, so the edge
        // bounds nothing and both picks are dropped.
        for (final Object item : list6) {
            final OrientedEdge end = (OrientedEdge)item;
            final OrientedEdge twin = end.twin;
            if (end.selected && twin.selected) {
                end.selected = false;
                twin.selected = false;
            }
        }
        // The picked ends are linked into shells and holes; the built rings become the result
        // areas held in pendingActions.
        final ActionDispatcher builder = new ActionDispatcher(callback);
        builder.linkShellsAndHoles(list6, fragment.nodes());
        set.pendingActions = builder.buildRingList();
        final ArrayList list7 = new ArrayList();
        final ArrayList list8 = new ArrayList();
        // At each node, the first area end that is picked, or whose twin is picked, sets the start
        // state: 0 for picked, 2 for a picked twin. Nodes without one are skipped. Walking the
        // star, each line edge is marked covered when the state is 0. A picked end then sets the
        // state to 2, and a picked twin sets it to 0.
        for (final GraphNode node : (Collection<GraphNode>)fragment.nodes()) {
            final EdgeStar star = node.star;
            final Iterator ends = star.iterator();
            int state;
            while (true) {
                if (!ends.hasNext()) {
                    state = -1;
                    break;
                }
                final OrientedEdge end = (OrientedEdge)ends.next();
                final OrientedEdge twin = end.twin;
                if (end.isLineEdge()) {
                    continue;
                }
                if (end.selected) {
                    state = 0;
                    break;
                }
                if (twin.selected) {
                    state = 2;
                    break;
                }
            }
            if (state == -1) {
                continue;
            }
            final Iterator lineEnds = star.iterator();
            while (lineEnds.hasNext()) {
                final OrientedEdge end = (OrientedEdge)lineEnds.next();
                final OrientedEdge twin = end.twin;
                if (end.isLineEdge()) {
                    final GraphPart edge = end.edge;
                    edge.covered = state == 0;
                    edge.coveredSet = true;
                    continue;
                }
                if (end.selected) {
                    state = 2;
                }
                if (twin.selected) {
                    state = 0;
                }
            }
        }
        // A line edge not settled at any node is tested directly: it is covered when its point is
        // not outside some result area.
        for (final Object item : list6) {
            final OrientedEdge end = (OrientedEdge)item;
            final GraphPart edge = end.edge;
            if (end.isLineEdge() && !edge.coveredSet) {
                edge.covered = set.anyCompatible(end.point, set.pendingActions);
                edge.coveredSet = true;
            }
        }
        for (final Object item : list6) {
            final OrientedEdge end = (OrientedEdge)item;
            final LocationLabel sideLabel = end.sideLabel;
            final GraphPart edge = end.edge;
            // A line joins the result when it is inside or on either input and no result area
            // covers it. Marking both ends visited keeps the edge from being added twice.
            if (end.isLineEdge() && !end.visited && eitherInside(sideLabel.locationOf(0), sideLabel.locationOf(1)) && !edge.covered) {
                list7.add(edge);
                end.visited = true;
                end.twin.visited = true;
            }
            final LocationLabel currentLabel = end.sideLabel;
            if (end.isLineEdge() || end.visited || end.isInteriorEdge()) {
                continue;
            }
            final boolean inResult = edge.inResult;
            if (inResult) {
                continue;
            }
            Checks.check(null, !end.selected && !end.twin.selected || !inResult);
            currentLabel.locationOf(0);
            currentLabel.locationOf(1);
        }
        // Setting inResult on each emitted line stops the line's nodes from also producing a point
        // below.
        for (final Object item : list7) {
            final GraphEdge edge = (GraphEdge)item;
            list8.add(callback.createLine(edge.points));
            edge.inResult = true;
        }
        set.activity = list8;
        final ArrayList list9 = new ArrayList();
    // A point is emitted only for an isolated node, one with no edge ends and no result edges. The
    // node must lie inside or on either input and must not already fall within a result line or
    // area.
    nodeLoop:
        for (final GraphNode node : (Collection<GraphNode>)fragment.nodes()) {
            final boolean inResult = node.inResult;
            final EdgeStar star = node.star;
            if (inResult) {
                continue;
            }
            final ArrayList starEdges = (ArrayList)star.edges();
            final int size = starEdges.size();
            for (int index = 0; index < size; ++index) {
                if (((OrientedEdge)starEdges.get(index)).edge.inResult) {
                    continue nodeLoop;
                }
            }
            if (((TreeMap)star.edgeMap).size() != 0) {
                continue;
            }
            final LocationLabel label = node.label;
            if (eitherInside(label.locationOf(0), label.locationOf(1))) {
                final Coordinate point = node.point;
                if (set.anyCompatible(point, (ArrayList)set.activity) || set.anyCompatible(point, set.pendingActions)) {
                    continue;
                }
                list9.add(callback.createPoint(point));
            }
        }
        final ArrayList lines = (ArrayList)set.activity;
        final ArrayList areas = set.pendingActions;
        final ArrayList all = new ArrayList();
        all.addAll(list9);
        all.addAll(lines);
        all.addAll(areas);
        // When nothing is selected, the result is an empty shape of the higher input dimension.
        if (all.isEmpty()) {
            return combineTopLevel(builders[0].geometry, builders[1].geometry, callback);
        }
        return callback.build(all);
    }

    /**
     * Copies each node of input n into the result graph's node table and stores its location for
     * input n. The label is created on first sight and updated otherwise, so a point shared by
     * both inputs ends up carrying both locations.
     */
    public void propagateDepth(final int n) {
        for (final GraphNode node : (Collection<GraphNode>)((TreeMap)((CoordinateIndex)((EdgeBuilder[])this.savedState)[n].nodes).entries).values()) {
            final NodeGraph graph = (NodeGraph)this.fragment;
            final Coordinate point = node.point;
            final GraphPart target = ((EntryTable)graph.nodeTable).addNode(point);
            final int location = node.label.locationOf(n);
            final LocationLabel existing = target.label;
            if (existing == null) {
                target.label = new LocationLabel(n, location);
            }
            else {
                existing.setLocation(n, location);
            }
        }
    }

    public static Shape combineTopLevel(final Shape a, final Shape a2, final ShapeFactory factory) {
        // Example: a line input (dimension 1) and an area input (dimension 2) give an empty shape
        // of dimension 2.
        return factory.createEmpty(Math.max(a.dimension(), a2.dimension()));
    }

    // A boundary location (1) counts as interior (0).
    public static boolean eitherInside(final int first, final int second) {
        // Example: (1, 2) gives true because the boundary counts as inside; (2, 2) gives false.
        return (first == 1 ? 0 : first) == 0 || (second == 1 ? 0 : second) == 0;
    }

    /**
     * Returns true as soon as the point is not exterior (2) to some shape in the list; an empty
     * list gives false.
     */
    public boolean anyCompatible(final Coordinate coordinate, final List list) {
        for (final Object item : list) {
            if (((LocationFinder)this.lifecycleQueue).locate(coordinate, (Shape)item) != 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pops from the tail while the last task's state is n or more, stopping at the first lower
     * one. The queue must already have been created by addListener.
     */
    public void popEntriesAtOrAbove(final int n) {
        while (!((LinkedList)this.lifecycleQueue).isEmpty() && ((PendingTask)((LinkedList)this.lifecycleQueue).getLast()).state() >= n) {
            ((LinkedList)this.lifecycleQueue).removeLast();
        }
    }

    /**
     * Once a delegate exists, the task runs at once and nothing is queued. Otherwise the task
     * waits in the queue, the bundle is folded into the saved state, and initializeMap is tried.
     */
    public void addListener(final Bundle bundle, final PendingTask task) {
        if (this.delegate != null) {
            task.run();
            return;
        }
        if (this.lifecycleQueue == null) {
            this.lifecycleQueue = new LinkedList();
        }
        ((LinkedList)this.lifecycleQueue).add(task);
        if (bundle != null) {
            final Bundle saved = (Bundle)this.savedState;
            if (saved == null) {
                // The first bundle is cloned, so the saved state is a separate Bundle from the
                // caller's. Later bundles are merged into it, and their keys overwrite older ones.
                this.savedState = (Bundle)bundle.clone();
            }
            else {
                saved.putAll(bundle);
            }
        }
        // Copying callback here records that a listener has been added; initializeMap does nothing
        // while pendingHandler is null.
        this.pendingHandler = this.callback;
        this.initializeMap();
    }

    public void initializeMap() {
        final Activity activity = (Activity)this.activity;
        // Returns without work until both an activity and a listener are present, and always once
        // a delegate exists.
        if (activity == null || this.pendingHandler == null || this.delegate != null) {
            return;
        }
        try {
            if (false) {
                throw (RemoteException) null;
            }
            // The bootstrap runs under the class lock, so concurrent initializers don't overlap.
            synchronized (MapsBootstrap.class) {
                MapsBootstrap.initialize(activity);
            }
            final MapsCreator creator = MapsServices.creator((Activity)this.activity);
            final MapFragmentDelegate fragmentDelegate = creator.createFragmentDelegate(new WrappedObject((Activity)this.activity));
            // A null delegate leaves the queued callbacks in place for a later attempt.
            if (fragmentDelegate != null) {
                ((DepthTable)this.pendingHandler).deliver(new ActionDispatcher((SupportMapFragment)this.fragment, fragmentDelegate));
                final ArrayList list = this.pendingActions;
                for (int size = list.size(), i = 0; i < size; ++i) {
                    ((ActionDispatcher)this.delegate).requestMapAsync((OnMapReadyCallback)list.get(i));
                }
                // Clearing the list stops the same callbacks from being requested again.
                list.clear();
            }
        }
        catch (RemoteException ex) {
            // Remote failures are rethrown unchecked. GooglePlayServicesNotAvailableException is ignored,
            // which leaves callbacks queued for a later call.
            throw new RemoteCallException(ex);
        }
        catch (GooglePlayServicesNotAvailableException ex) {
        }
    }
}
