/*
 * Supplies the pieces of a planar overlay of two geometries, whose locations are held as small
 * ints per side: one value for a point or line, three (on, left, right) for an area, with -1 as
 * unknown. Ring segments go into an interval tree keyed by their y-range. SweepLineIndex crosses
 * edges pairwise with LineIntersection and stores each crossing on both edges, ordered by segment
 * and distance. NodeGraph turns each edge into two twin OrientedEdges held in angle order in the
 * star of their start node, where EdgeStar.propagateSide fills missing side locations. DepthTable
 * also serves as the hand-off that delivers a map delegate and replays queued lifecycle tasks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

// Geometry and topology types used by IntervalSelector, EdgeBuilder, RouteSolver and ActionDispatcher.

// ---- IntervalSelector: the y-interval tree of ring segments ----

// The segments of a shape's rings, as leaves of an interval tree built on first query.
final class IntervalIndex {
    /**
     * Records whether the shape reported itself empty. Its segments are collected in either case.
     */
    final boolean empty;
    final Object intervals;

    IntervalIndex(Shape shape) {
        IntervalSelector tree = new IntervalSelector(2);
        ArrayList<Coordinate[]> rings = new ArrayList<>();
        shape.rings(rings);
        // Each pair of consecutive points becomes one leaf spanning the segment's y-range, with
        // both endpoints as its item. A ring of n points yields n-1 leaves, and a one-point ring
        // yields none.
        for (Coordinate[] ring : rings) {
            for (int i = 1; i < ring.length; i++) {
                Coordinate start = ring[i - 1];
                Coordinate end = ring[i];
                ((ArrayList) tree.listeners).add(new IntervalLeaf(Math.min(start.y, end.y), Math.max(start.y, end.y), new Coordinate[]{start, end}));
            }
        }
        this.empty = shape.isEmpty();
        this.intervals = tree;
    }
}

abstract class IntervalNode {
    /**
     * With these starting bounds, a node whose range was never set misses every finite query,
     * since min is above any queryMax.
     */
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;

    /**
     * This is a closed-range overlap test, so touching ends count. The range [2,5] meets the query
     * [5,9] but not [6,9].
     */
    boolean intersects(double queryMin, double queryMax) {
        return !(min > queryMax || max < queryMin);
    }

    abstract void query(double queryMin, double queryMax, LocationSet visitor);
}

final class IntervalBranch extends IntervalNode {
    IntervalNode left;
    IntervalNode right;

    @Override
    void query(double queryMin, double queryMax, LocationSet visitor) {
        // A branch whose range misses the query skips its whole subtree. Either child may be
        // absent.
        if (!intersects(queryMin, queryMax)) {
            return;
        }
        if (left != null) {
            left.query(queryMin, queryMax, visitor);
        }
        if (right != null) {
            right.query(queryMin, queryMax, visitor);
        }
    }
}

final class IntervalLeaf extends IntervalNode {
    final Object item;

    IntervalLeaf(double min, double max, Object item) {
        this.min = min;
        this.max = max;
        this.item = item;
    }

    @Override
    void query(double queryMin, double queryMax, LocationSet visitor) {
        // Only leaves hand items to the visitor, and only when their own range meets the query.
        if (intersects(queryMin, queryMax)) {
            visitor.visit(item);
        }
    }
}

// Orders tree nodes by the midpoint of their interval.
final class NodeComparator implements Comparator<Object> {
    final int kind;

    NodeComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        IntervalNode first = (IntervalNode) a;
        IntervalNode second = (IntervalNode) b;
        // Nodes are ordered by midpoint alone. [0,4] (midpoint 2) sorts before [1,5] (midpoint 3)
        // and ties with [1,3].
        return Double.compare((first.min + first.max) / 2.0d, (second.min + second.max) / 2.0d);
    }
}

/**
 * The locations of one geometry at a graph component: values[0] is on, values[1] left and
 * values[2] right (-1 = unknown). Made with a CrossingCounter, it visits ring segments instead.
 */
final class LocationSet {
    Object values;
    final CrossingCounter counter;

    LocationSet(int on) {
        this.values = new int[]{on};
        this.counter = null;
    }

    LocationSet(int on, int left, int right) {
        this.values = new int[]{on, left, right};
        this.counter = null;
    }

    /**
     * This form leaves values null, so it serves visit only, not the label methods.
     */
    LocationSet(CrossingCounter counter, int kind) {
        this.counter = counter;
    }

    LocationSet(LocationSet other) {
        // The array is cloned, so editing the copy's locations leaves the source set unchanged.
        this.values = ((int[]) other.values).clone();
        this.counter = null;
    }

    boolean isEmpty() {
        // Returns true only while every position is still -1. One known location makes the set
        // non-empty.
        for (int value : (int[]) values) {
            if (value != -1) {
                return false;
            }
        }
        return true;
    }

    void visit(Object item) {
        // Items arrive from IntervalLeaf as two-point arrays, and each is passed to the counter as
        // its start and end points.
        Coordinate[] segment = (Coordinate[]) item;
        counter.countSegment(segment[0], segment[1]);
    }
}

// ---- Topology labels ----

/**
 * The locations of a graph component relative to both input geometries (side 0 and 1).
 */
final class LocationLabel {
    final LocationSet[] entries = new LocationSet[2];

    LocationLabel() {
        entries[0] = new LocationSet(-1);
        entries[1] = new LocationSet(-1);
    }

    LocationLabel(int side, int on) {
        // Only the given side receives the on location. The other side keeps a single unknown
        // value.
        this();
        entries[side] = new LocationSet(on);
    }

    // A ring edge: on the boundary of this side, with its left and right locations.
    LocationLabel(int side, int left, int right) {
        // Both sides first get three unknown values, so isArea holds for the whole label. The
        // other side can later be filled as an area by merge or propagateSide.
        entries[0] = new LocationSet(-1, -1, -1);
        entries[1] = new LocationSet(-1, -1, -1);
        entries[side] = new LocationSet(1, left, right);
    }

    LocationLabel(LocationLabel other) {
        // Each side's array is copied, so changes made through the copy, such as the swap in
        // flipped, never reach the original.
        entries[0] = new LocationSet(other.entries[0]);
        entries[1] = new LocationSet(other.entries[1]);
    }

    boolean isArea() {
        // A label counts as an area when either side carries left and right values.
        return ((int[]) entries[0].values).length > 1 || ((int[]) entries[1].values).length > 1;
    }

    int locationOf(int side) {
        return ((int[]) entries[side].values)[0];
    }

    int getLocation(int side) {
        return locationOf(side);
    }

    int locationAt(int side, int position) {
        int[] values = (int[]) entries[side].values;
        // Positions past the end read as unknown. Asking a point-shaped side for its left or right
        // gives -1 instead of failing.
        return position < values.length ? values[position] : -1;
    }

    int getPositionLocation(int side, int position) {
        return locationAt(side, position);
    }

    /**
     * Writes only the on position, so left and right keep their values.
     */
    void setLocation(int side, int location) {
        ((int[]) entries[side].values)[0] = location;
    }

    void fillUnset(int side, int location) {
        int[] values = (int[]) entries[side].values;
        for (int i = 0; i < values.length; i++) {
            // Known values are never replaced; only -1 entries take the given location.
            if (values[i] == -1) {
                values[i] = location;
            }
        }
    }

    void merge(LocationLabel other) {
        for (int side = 0; side < 2; side++) {
            int[] values = (int[]) entries[side].values;
            int[] otherValues = (int[]) other.entries[side].values;
            // A point-shaped side meeting an area-shaped one grows to three values. It keeps its
            // on location and starts with left and right unknown.
            if (otherValues.length > values.length) {
                values = new int[]{values[0], -1, -1};
                entries[side].values = values;
            }
            for (int i = 0; i < values.length && i < otherValues.length; i++) {
                // Existing locations win, and only unknown positions take the other label's value.
                // For example, {1} merged with {-1,0,2} becomes {1,0,2}, and {-1} merged with {2}
                // becomes {2}.
                if (values[i] == -1) {
                    values[i] = otherValues[i];
                }
            }
        }
    }

    // The label seen from the other direction: left and right swapped.
    LocationLabel flipped() {
        LocationLabel copy = new LocationLabel(this);
        for (LocationSet set : copy.entries) {
            int[] values = (int[]) set.values;
            // Point-shaped sides have no left or right and stay as they are. On an area side,
            // {1,0,2} becomes {1,2,0}.
            if (values.length > 1) {
                int swap = values[1];
                values[1] = values[2];
                values[2] = swap;
            }
        }
        return copy;
    }
}

// ---- Graph components ----

class GraphComponentBase {
    LocationLabel label;
    boolean inResult;
}

class GraphPart extends GraphComponentBase {
    boolean covered;
    boolean coveredSet;
}

final class GraphNode extends GraphPart {
    final Coordinate point;
    final EdgeStar star = new EdgeStar();

    GraphNode(Coordinate point) {
        this.point = point;
        // A new node knows no location on either side until a later step sets one.
        this.label = new LocationLabel(0, -1);
    }
}

final class GraphEdge extends GraphPart {
    final Coordinate[] points;
    final CoordinateIndex intersections;
    /**
     * Starts with no owner and with every depth unknown (-1) for both geometries.
     */
    final DepthTable depth = new DepthTable(null, 0);

    GraphEdge(Coordinate[] points, LocationLabel label) {
        this.points = points;
        this.label = label;
        this.intersections = new CoordinateIndex(this);
    }

    boolean hasSameDirection(GraphEdge other) {
        // Compares points pairwise and in order, using the planar equals. The same points listed
        // backwards give false, and z is ignored.
        return Arrays.equals(points, other.points);
    }
}

// Makes the nodes of a node index.
class NodeCreator {
    GraphNode createNode(Coordinate coordinate) {
        return new GraphNode(coordinate);
    }
}

final class LabelledNodeFactory extends NodeCreator {
}

/**
 * Nodes by coordinate (made with a NodeCreator), or the sorted intersections of one edge (made
 * with its owner edge).
 */
final class CoordinateIndex {
    final Object entries = new TreeMap();
    final NodeCreator creator;
    final Object owner;

    CoordinateIndex(NodeCreator creator) {
        this.creator = creator;
        this.owner = null;
    }

    CoordinateIndex(GraphEdge owner) {
        this.creator = null;
        this.owner = owner;
    }

    GraphComponentBase addNode(Coordinate coordinate) {
        TreeMap map = (TreeMap) entries;
        // The TreeMap orders keys by Coordinate.compareTo, so points equal in x and y share one
        // node whatever their z. Only the creator form can make nodes here.
        GraphNode node = (GraphNode) map.get(coordinate);
        if (node == null) {
            node = creator.createNode(coordinate);
            map.put(coordinate, node);
        }
        return node;
    }

    void addIntersection(Coordinate coordinate, int segmentIndex, double distance) {
        // Stores a copy of the coordinate, so the entry does not share the caller's Coordinate
        // object.
        EdgeIntersectionPoint point = new EdgeIntersectionPoint(new Coordinate(coordinate), segmentIndex, distance);
        TreeMap map = (TreeMap) entries;
        // Entries are keyed by segment and distance only. A second point at the same place along
        // the edge is dropped, and the first one is kept.
        if (!map.containsKey(point)) {
            map.put(point, point);
        }
    }
}

// An intersection on an edge, ordered by segment then distance along it.
final class EdgeIntersectionPoint implements Comparable<EdgeIntersectionPoint> {
    final Coordinate coordinate;
    final int segmentIndex;
    final double distance;

    EdgeIntersectionPoint(Coordinate coordinate, int segmentIndex, double distance) {
        this.coordinate = coordinate;
        this.segmentIndex = segmentIndex;
        this.distance = distance;
    }

    @Override
    public int compareTo(EdgeIntersectionPoint other) {
        // Orders by segment, then by distance, and never looks at the coordinate. So (segment 1,
        // 0.5) sorts before (segment 2, 0.1).
        if (segmentIndex != other.segmentIndex) {
            return segmentIndex < other.segmentIndex ? -1 : 1;
        }
        return Double.compare(distance, other.distance);
    }
}

/**
 * Edges (kind 15: the list in items, keyed by their points in index) or nodes by coordinate
 * (other kinds: items is the map).
 */
final class EntryTable {
    final Object index;
    final Object items;

    EntryTable(int kind) {
        // Kind 15 sets up the edge form. Any other kind gives the node form, whose index is null.
        if (kind == 15) {
            this.items = new ArrayList();
            this.index = new TreeMap();
        } else {
            this.items = new TreeMap();
            this.index = null;
        }
    }

    /**
     * Applies to the edge form only. The list keeps every edge added, but the index holds one edge
     * per key, so an edge with the same points in either order replaces the earlier index entry.
     */
    void add(GraphEdge edge) {
        ((ArrayList) items).add(edge);
        ((TreeMap) index).put(new PointSequenceKey(edge.points), edge);
    }

    /**
     * Applies to the node form only. Like CoordinateIndex.addNode it keys on x and y, but it
     * always makes a plain GraphNode.
     */
    GraphPart addNode(Coordinate coordinate) {
        TreeMap map = (TreeMap) items;
        GraphNode node = (GraphNode) map.get(coordinate);
        if (node == null) {
            node = new GraphNode(coordinate);
            map.put(coordinate, node);
        }
        return node;
    }
}

// The points of an edge as a key that ignores the direction they are listed in.
final class PointSequenceKey implements Comparable<PointSequenceKey> {
    final Coordinate[] points;

    PointSequenceKey(Coordinate[] points) {
        // The clone is reversed in place through the list view, so the caller's array keeps its
        // order.
        Coordinate[] reversed = points.clone();
        java.util.Collections.reverse(Arrays.asList(reversed));
        // Keeps the smaller of the two orders, so A-B-C and C-B-A give equal keys. For
        // [(2,0),(0,0)], the reversed [(0,0),(2,0)] is kept because x 0 sorts before x 2.
        this.points = compare(points, reversed) <= 0 ? points : reversed;
    }

    static int compare(Coordinate[] a, Coordinate[] b) {
        for (int i = 0; i < a.length && i < b.length; i++) {
            int result = a[i].compareTo(b[i]);
            if (result != 0) {
                return result;
            }
        }
        // When one sequence is a prefix of the other, the shorter one sorts first.
        return Integer.compare(a.length, b.length);
    }

    @Override
    public int compareTo(PointSequenceKey other) {
        return compare(points, other.points);
    }
}

// The planar graph of the overlay: nodes with their stars of edge ends.
final class NodeGraph {
    /**
     * Kind 0 makes this the node form of EntryTable, keyed by coordinate.
     */
    final Object nodeTable = new EntryTable(0);
    final Object edgeEnds = new ArrayList();
    final ArrayList edges = new ArrayList();
    final LabelledNodeFactory nodeFactory;

    NodeGraph(LabelledNodeFactory nodeFactory) {
        this.nodeFactory = nodeFactory;
    }

    void addEdges(List list) {
        for (Object item : list) {
            GraphEdge edge = (GraphEdge) item;
            edges.add(edge);
            // Each edge gets two twin ends, one leaving each endpoint. Each end joins the star of
            // the node at its start point, and that node is made on first use.
            OrientedEdge forward = new OrientedEdge(edge, true);
            OrientedEdge backward = new OrientedEdge(edge, false);
            forward.twin = backward;
            backward.twin = forward;
            for (OrientedEdge end : new OrientedEdge[]{forward, backward}) {
                ((ArrayList) edgeEnds).add(end);
                GraphNode node = (GraphNode) ((EntryTable) nodeTable).addNode(end.point);
                ((TreeMap) node.star.edgeMap).put(end, end);
            }
        }
    }

    Collection nodes() {
        // Returns a live view of the nodes in x-then-y order of their coordinates.
        return ((TreeMap) ((EntryTable) nodeTable).items).values();
    }
}

// One direction of an edge, leaving the node at point; ordered by angle around it.
final class OrientedEdge implements Comparable<OrientedEdge> {
    final GraphPart edge;
    final Coordinate point;
    final Coordinate direction;
    LocationLabel sideLabel;
    OrientedEdge twin;
    boolean selected;
    boolean visited;

    OrientedEdge(GraphEdge edge, boolean forward) {
        this.edge = edge;
        Coordinate[] points = edge.points;
        int last = points.length - 1;
        // The end leaves the first point (forward) or the last point (backward), and direction is
        // the next point along. The edge therefore needs at least two points.
        this.point = forward ? points[0] : points[last];
        this.direction = forward ? points[1] : points[last - 1];
        // Each end holds its own copy of the edge label, the backward one flipped. Later edits to
        // an end's label leave edge.label unchanged.
        this.sideLabel = forward ? new LocationLabel(edge.label) : edge.label.flipped();
    }

    boolean isLineEdge() {
        // An end is a line end when neither side of its label holds left and right values.
        return !sideLabel.isArea();
    }

    boolean isInteriorEdge() {
        for (int side = 0; side < 2; side++) {
            // Left and right must be 0 on both sides. Point-shaped sides read -1 there, so an end
            // with any such side is never interior.
            if (sideLabel.locationAt(side, 1) != 0 || sideLabel.locationAt(side, 2) != 0) {
                return false;
            }
        }
        return true;
    }

    double angle() {
        // Gives the angle of the first step away from the node, in radians counter-clockwise from
        // the positive x axis, from -π to π. From (0,0) toward (0,1) it is π/2.
        return Math.atan2(direction.y - point.y, direction.x - point.x);
    }

    @Override
    public int compareTo(OrientedEdge other) {
        int result = Double.compare(angle(), other.angle());
        // Equal angles are ordered by identity hash code, an order that can change from one run to
        // the next.
        return result != 0 ? result : Integer.compare(System.identityHashCode(this), System.identityHashCode(other));
    }
}

/**
 * The edge ends around one node, by angle, with the locations found for them.
 */
final class EdgeStar {
    /**
     * Keyed by the ends themselves, so iteration follows their angle order.
     */
    final Object edgeMap = new TreeMap();
    Object resultEdges;
    final Object locations = new int[]{-1, -1};
    Object label;

    Iterator iterator() {
        return ((TreeMap) edgeMap).values().iterator();
    }

    List edges() {
        // Returns a new list, unlike iterator, which walks the live map.
        return new ArrayList(((TreeMap) edgeMap).values());
    }

    // Carries the side locations of area edges around the star to the edges that lack them.
    void propagateSide(int side) {
        // The start value becomes the left location of the last area end, in angle order, whose
        // left location is known.
        int start = -1;
        for (Object item : ((TreeMap) edgeMap).values()) {
            LocationLabel label = ((OrientedEdge) item).sideLabel;
            if (label.isArea() && label.locationAt(side, 1) != -1) {
                start = label.locationAt(side, 1);
            }
        }
        if (start == -1) {
            // With no such end, the star is left unchanged.
            return;
        }
        int current = start;
        for (Object item : ((TreeMap) edgeMap).values()) {
            LocationLabel label = ((OrientedEdge) item).sideLabel;
            int[] values = (int[]) label.entries[side].values;
            if (values[0] == -1) {
                // An unknown on location takes the current value.
                values[0] = current;
            }
            if (values.length > 1) {
                // An end with a known right passes its left, if known, to the ends after it. An
                // end with an unknown right gets current as both left and right. For ends E1
                // {-1,-1,-1} then E2 {1,0,2}, start is 0 and E1 becomes {0,0,0}.
                if (values[2] != -1) {
                    current = values[1] != -1 ? values[1] : current;
                } else {
                    values[2] = current;
                    values[1] = current;
                }
            }
        }
    }
}

/**
 * The depths of an edge for both geometries (left and right), or the listener that receives a
 * map fragment's delegate for its RouteSolver.
 */
final class DepthTable {
    final RouteSolver owner;
    final int kind;
    /**
     * Rows are the two geometries, and columns are the on, left and right positions. -1 means no
     * depth yet, and add never changes column 0.
     */
    final Object depths = new int[][]{{-1, -1, -1}, {-1, -1, -1}};

    DepthTable(RouteSolver owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    // Interior counts one, exterior zero, on each side of each geometry.
    void add(LocationLabel label) {
        int[][] table = (int[][]) depths;
        for (int side = 0; side < 2; side++) {
            for (int position = 1; position < 3; position++) {
                int location = label.locationAt(side, position);
                // Only interior (0) and exterior (2) count; other locations leave the depth as it
                // is. Left locations 0, 0, then 2 move the depth from -1 to 1, 2, then 2.
                if (location == 0 || location == 2) {
                    int depth = location == 0 ? 1 : 0;
                    table[side][position] = table[side][position] == -1 ? depth : table[side][position] + depth;
                }
            }
        }
    }

    // Keeps the created delegate, then runs the tasks queued while it was missing.
    void deliver(ActionDispatcher delegate) {
        // The delegate is stored before the queue is replayed, so each task can already reach it.
        owner.delegate = delegate;
        // Tasks run in queue order, and the queue is cleared afterwards so none runs twice. When
        // the queue is not a LinkedList, nothing is replayed.
        if (owner.lifecycleQueue instanceof java.util.LinkedList) {
            java.util.LinkedList queue = (java.util.LinkedList) owner.lifecycleQueue;
            for (Object task : queue) {
                ((PendingTask) task).run();
            }
            queue.clear();
        }
        // The saved state is dropped whether or not any tasks were queued.
        owner.savedState = null;
    }
}

// A lifecycle step waiting for the map delegate: its state rank, and the step itself.
interface PendingTask {
    int state();

    void run();
}

// ---- Intersections ----

/**
 * The result of intersecting two segments: size points (0, 1 or 2) in coordinates.
 */
class CoordinateBuffer {
    /**
     * Counts the valid entries in coordinates. Slots past this count keep values from earlier
     * calls.
     */
    int size;
    Object coordinates = new Coordinate[2];
}

class LineIntersection extends CoordinateBuffer {
    // Intersects segment p1-p2 with q1-q2; returns the number of intersection points.
    int intersect(Coordinate p1, Coordinate p2, Coordinate q1, Coordinate q2) {
        Coordinate[] result = (Coordinate[]) coordinates;
        size = 0;
        // This is the cross product of the two directions. Zero means the segments are parallel or
        // collinear, or one has zero length.
        double d = (p2.x - p1.x) * (q2.y - q1.y) - (p2.y - p1.y) * (q2.x - q1.x);
        if (d == 0.0d) {
            // Parallel: collinear overlaps give their shared endpoints.
            for (Coordinate c : new Coordinate[]{q1, q2, p1, p2}) {
                // Candidates are tested in the order q1, q2, p1, p2. Each point on both segments
                // is kept, skipping a repeat of the first, up to two. For p (0,0)-(4,0) and q
                // (2,0)-(6,0) this gives (2,0) and (4,0), stored as the input objects themselves.
                if (size < 2 && onSegment(c, p1, p2) && onSegment(c, q1, q2) && (size == 0 || !result[0].equals2D(c))) {
                    result[size++] = c;
                }
            }
            return size;
        }
        // t places the crossing along p, and u places it along q; each is 0 at the segment's start
        // and 1 at its end. Endpoints count as hits.
        double t = ((q1.x - p1.x) * (q2.y - q1.y) - (q1.y - p1.y) * (q2.x - q1.x)) / d;
        double u = ((q1.x - p1.x) * (p2.y - p1.y) - (q1.y - p1.y) * (p2.x - p1.x)) / d;
        if (t < 0.0d || t > 1.0d || u < 0.0d || u > 1.0d) {
            return 0;
        }
        // For p (0,0)-(2,2) and q (0,2)-(2,0): d = -8 and t = u = 0.5, which gives (1,1).
        result[0] = new Coordinate(p1.x + t * (p2.x - p1.x), p1.y + t * (p2.y - p1.y));
        size = 1;
        return 1;
    }

    static boolean onSegment(Coordinate c, Coordinate a, Coordinate b) {
        // The tests are exact, with no tolerance: the cross product with a-b must be zero, and the
        // point must lie in the segment's bounding box.
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x) == 0.0d
                && c.x >= Math.min(a.x, b.x) && c.x <= Math.max(a.x, b.x) && c.y >= Math.min(a.y, b.y) && c.y <= Math.max(a.y, b.y);
    }
}

final class SegmentIntersectionFinder extends LineIntersection {
    final int kind;
    PrecisionModel precision;

    SegmentIntersectionFinder(int kind) {
        this.kind = kind;
    }
}

/**
 * Finds where the added edges cross and records the points in each edge's intersections.
 */
class SweepLineIndex {
    /**
     * Holds {edge, group} pairs. It is not created here, so it must hold an ArrayList before add
     * is called.
     */
    Object events;

    void add(GraphEdge edge, Object group) {
        ((ArrayList) events).add(new Object[]{edge, group});
    }

    void addAll(List edges, Object group) {
        for (Object edge : edges) {
            add((GraphEdge) edge, group);
        }
    }

    void computeIntersections(ActionDispatcher intersector) {
        LineIntersection finder = new LineIntersection();
        ArrayList list = (ArrayList) events;
        for (int i = 0; i < list.size(); i++) {
            // j starts at i, so every pair of edges is tried once, and each edge is also crossed
            // with itself.
            for (int j = i; j < list.size(); j++) {
                GraphEdge a = (GraphEdge) ((Object[]) list.get(i))[0];
                GraphEdge b = (GraphEdge) ((Object[]) list.get(j))[0];
                for (int s = 0; s + 1 < a.points.length; s++) {
                    for (int t = 0; t + 1 < b.points.length; t++) {
                        // An edge meets itself at its shared vertices; those are not intersections.
                        if (a == b && Math.abs(s - t) <= 1) {
                            continue;
                        }
                        // For an edge crossed with itself, both (s, t) and (t, s) run, so each
                        // crossing is found twice. The index keeps one entry because the segment
                        // and distance repeat.
                        int found = finder.intersect(a.points[s], a.points[s + 1], b.points[t], b.points[t + 1]);
                        for (int k = 0; k < found; k++) {
                            Coordinate point = ((Coordinate[]) finder.coordinates)[k];
                            // Distance runs from the start of the segment holding the point, so
                            // intersections sort in order along the edge. Edges (0,0)-(2,2) and
                            // (0,2)-(2,0) both get (1,1) at segment 0, distance √2.
                            a.intersections.addIntersection(point, s, distance(a.points[s], point));
                            b.intersections.addIntersection(point, t, distance(b.points[t], point));
                        }
                    }
                }
            }
        }
    }

    static double distance(Coordinate a, Coordinate b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }
}

final class SweepIntersector extends SweepLineIndex {
    void addEdges(List edges, Object group) {
        addAll(edges, group);
    }
}

// Locates points against shapes.
final class LocationFinder {
    int locate(Coordinate point, Shape shape) {
        // Passes the work to ShapeLocator and returns its location code unchanged.
        return ShapeLocator.locate(point, shape);
    }
}

// ---- Noding checks ----

final class NodingEntry {
    Coordinate[] points;
    Object data;
}

final class NodingChecker {
    final List entries;

    NodingChecker(List entries) {
        this.entries = entries;
    }

    // Every noded string must keep at least one segment.
    void check() {
        for (Object entry : entries) {
            if (((NodingEntry) entry).points.length < 2) {
                // Throws on the first entry with fewer than two points, naming its first point
                // when it has one. A single point (3,4) gives a message ending in [ (3.0, 4.0) ].
                throw new TopologyException("noded string with fewer than 2 points", ((NodingEntry) entry).points.length == 0 ? null : ((NodingEntry) entry).points[0]);
            }
        }
    }
}

// ---- Helpers ----

final class TopologyException extends RuntimeException {
    TopologyException(String message, Coordinate coordinate) {
        super(coordinate == null ? message : message + " [ (" + coordinate.x + ", " + coordinate.y + ") ]");
    }
}

class Checks {
    static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Returns the value, so the check can sit inside an expression.
     */
    static Object checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}

final class Assertions extends Checks {
    static void isTrue(String message, boolean condition) {
        check(message, condition);
    }
}

final class Preconditions extends Checks {
    static void fail(String message) {
        // Always throws. A null message leaves only the fixed text.
        throw new IllegalStateException("Should never reach here" + (message != null ? ": " + message : ""));
    }
}

final class StringHelper {
    static String concat(int value, String text) {
        // The text comes first: concat(7, "id") returns "id7".
        return text + value;
    }
}

final class CoordinateUtils {
    // Drops each point equal to the one before it.
    static Coordinate[] removeRepeatedPoints(Coordinate[] points) {
        ArrayList<Coordinate> kept = new ArrayList<>();
        for (Coordinate point : points) {
            // Compares only neighbours, using planar equality. A, A, B, A gives A, B, A, and an
            // empty array gives an empty one.
            if (kept.isEmpty() || !kept.get(kept.size() - 1).equals2D(point)) {
                kept.add(point);
            }
        }
        return kept.toArray(new Coordinate[0]);
    }
}

final class OrientationUtils {
    // A ring is counter-clockwise when its signed area is positive.
    static boolean isCounterClockwise(CoordinateSequence sequence) {
        Coordinate[] points = sequence.coordinates;
        double area = 0.0d;
        for (int i = 1; i < points.length; i++) {
            // Shoelace sum over consecutive points, with no term from the last point back to the
            // first. The ring must repeat its first point at the end. (0,0),(1,0),(1,1),(0,0) sums
            // to 1, so it is counter-clockwise; a zero area gives false.
            area += (points[i - 1].x * points[i].y) - (points[i].x * points[i - 1].y);
        }
        return area > 0.0d;
    }
}

// A planar graph: its edges, edge ends and nodes.
class GraphBase {
    final int kind;
    Object edges;
    Object edgeEnds;
    Object nodes;

    GraphBase(int kind) {
        this.kind = kind;
    }
}
