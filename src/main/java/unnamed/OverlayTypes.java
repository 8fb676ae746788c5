package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Geometry, overlay and noding types used by ActionDispatcher's geometry roles.

class GeometryFactory {
}

// An axis-aligned rectangle; empty (null) until a point is included.
final class Envelope {
    double minX = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY;
    double minY = Double.POSITIVE_INFINITY;
    double maxY = Double.NEGATIVE_INFINITY;

    boolean isNull() {
        return maxX < minX;
    }

    void expandToInclude(double x, double y) {
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    // Whether the envelope of segment a-b meets this one.
    boolean intersects(Coordinate a, Coordinate b) {
        return !isNull() && Math.min(a.x, b.x) <= maxX && Math.max(a.x, b.x) >= minX
                && Math.min(a.y, b.y) <= maxY && Math.max(a.y, b.y) >= minY;
    }

    boolean covers(Coordinate point) {
        return !isNull() && point.x >= minX && point.x <= maxX && point.y >= minY && point.y <= maxY;
    }

    boolean covers(Envelope other) {
        return !isNull() && !other.isNull() && other.minX >= minX && other.maxX <= maxX && other.minY >= minY && other.maxY <= maxY;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Envelope)) {
            return false;
        }
        Envelope envelope = (Envelope) other;
        return isNull() ? envelope.isNull() : minX == envelope.minX && maxX == envelope.maxX && minY == envelope.minY && maxY == envelope.maxY;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, maxX, minY, maxY);
    }
}

/**
 * Floating precision (scale 0) keeps coordinates as they are; a fixed scale rounds them.
 */
final class PrecisionModel implements Comparable<PrecisionModel> {
    final double scale;

    PrecisionModel() {
        this(0.0d);
    }

    PrecisionModel(double scale) {
        this.scale = scale;
    }

    void makePrecise(Coordinate coordinate) {
        if (scale != 0.0d) {
            coordinate.x = Math.round(coordinate.x * scale) / scale;
            coordinate.y = Math.round(coordinate.y * scale) / scale;
        }
    }

    // More significant digits compare greater; floating is the greatest.
    @Override
    public int compareTo(PrecisionModel other) {
        double mine = scale == 0.0d ? Double.POSITIVE_INFINITY : scale;
        double theirs = other.scale == 0.0d ? Double.POSITIVE_INFINITY : other.scale;
        return Double.compare(mine, theirs);
    }
}

final class PrecisionUtil {
    static boolean isFloating(PrecisionModel precisionModel) {
        return precisionModel.scale == 0.0d;
    }
}

final class CoordinateList extends ArrayList<Coordinate> {
    // A point equal to the last one is added only when repeats are allowed.
    boolean add(Coordinate coordinate, boolean allowRepeated) {
        if (!allowRepeated && !isEmpty() && get(size() - 1).equals2D(coordinate)) {
            return false;
        }
        return add(coordinate);
    }
}

enum Ordinate {
    X, Y, Z, M
}

// ---- Overlay graph (half edges) ----

// The locations of an overlay edge relative to both inputs (A and B).
final class EdgeLabel {
    int dimA;
    int dimB;
    boolean holeA;
    boolean holeB;
    int lineA = -1;
    int lineB = -1;
    int leftA = -1;
    int rightA = -1;
    int leftB = -1;
    int rightB = -1;

    // An edge is on the boundary of an input when it comes from that input's area (dimension 2).
    boolean isBoundary(int side) {
        return (side == 0 ? dimA : dimB) == 2;
    }

    // position 1 is left, 2 right; a backward edge sees them swapped.
    int getLocation(int side, int position, boolean forward) {
        boolean left = (position == 1) == forward;
        if (side == 0) {
            return left ? leftA : rightA;
        }
        return left ? leftB : rightB;
    }

    boolean isLineLocationUnknown(int side) {
        return (side == 0 ? lineA : lineB) == -1;
    }
}

final class DirectedEdge {
    EdgeLabel label;
    Coordinate origin;
    Coordinate direction;
    DirectedEdge sym;
    DirectedEdge next;
    boolean forward;

    // Makes this edge's sym follow edge in the star around the origin.
    void insertAfter(DirectedEdge edge) {
        DirectedEdge after = sym.next;
        sym.next = edge;
        edge.sym.next = after;
    }

    double angle() {
        return Math.atan2(direction.y - origin.y, direction.x - origin.x);
    }

    int compareAngle(DirectedEdge other) {
        return Double.compare(angle(), other.angle());
    }
}

// The two input geometries of an overlay.
final class GeometryIndex {
    final Object geometries;

    GeometryIndex(Geometry first, Geometry second) {
        this.geometries = new Geometry[]{first, second};
    }

    int locate(int side, Coordinate coordinate) {
        return ShapeLocator.locate(coordinate, ((Geometry[]) geometries)[side]);
    }

    int getDimension(int side) {
        Geometry geometry = ((Geometry[]) geometries)[side];
        return geometry == null ? -1 : geometry.getDimension();
    }
}

// ---- Old overlay: directed edges and rings ----

final class OverlayDirectedEdge {
    boolean inResult;
    OverlayDirectedEdge sym;
    LocationLabel label;
    OverlayDirectedEdge next;
    OverlayDirectedEdge nextMin;
    Coordinate coordinate;
    EdgeRing edgeRing;
    EdgeRing minEdgeRing;
    GraphPart edge;
    GraphNode node;
}

class EdgeRing {
    final ArrayList holes = new ArrayList();
    final List points = new ArrayList();
    final GeometryFactory factory;
    OverlayDirectedEdge startEdge;
    LinearRing ring;
    int maxNodeDegree = -1;
    boolean hole;
    EdgeRing shell;

    EdgeRing(OverlayDirectedEdge start, GeometryFactory factory, boolean minimal) {
        this.factory = factory;
        this.startEdge = start;
        OverlayDirectedEdge edge = start;
        do {
            if (minimal) {
                edge.minEdgeRing = this;
            } else {
                edge.edgeRing = this;
            }
            points.add(edge.coordinate);
            edge = minimal ? edge.nextMin : edge.next;
        } while (edge != null && edge != start);
        points.add(start.coordinate);
        Coordinate[] coordinates = (Coordinate[]) points.toArray(new Coordinate[0]);
        this.ring = new LinearRing(coordinates);
        // Shells run clockwise; a counter-clockwise ring is a hole.
        this.hole = OrientationUtils.isCounterClockwise(new CoordinateSequence(coordinates, 2, 0));
    }
}

final class MaximalEdgeRing extends EdgeRing {
    MaximalEdgeRing(OverlayDirectedEdge start, GeometryFactory factory) {
        super(start, factory, false);
    }
}

final class MinimalEdgeRing extends EdgeRing {
    MinimalEdgeRing(OverlayDirectedEdge start, GeometryFactory factory) {
        super(start, factory, true);
    }
}

// ---- Noding ----

final class NodedSegmentString {
    final Coordinate[] coordinates;
    final Object data;

    NodedSegmentString(Coordinate[] coordinates, Object data) {
        this.coordinates = coordinates;
        this.data = data;
    }

    static ArrayList getNodedSubstrings(Object segmentStrings) {
        return new ArrayList((Collection) segmentStrings);
    }
}

// A node on a segment string, ordered by segment then position.
final class SegmentNode implements Comparable<SegmentNode> {
    final NodedSegmentString segmentString;
    final Coordinate coordinate;
    final int segmentIndex;
    final int segmentOctant;
    final boolean interior;

    SegmentNode(NodedSegmentString segmentString, Coordinate coordinate, int segmentIndex, int segmentOctant) {
        this.segmentString = segmentString;
        this.coordinate = new Coordinate(coordinate);
        this.segmentIndex = segmentIndex;
        this.segmentOctant = segmentOctant;
        this.interior = !coordinate.equals2D(segmentString.coordinates[segmentIndex]);
    }

    @Override
    public int compareTo(SegmentNode other) {
        if (segmentIndex != other.segmentIndex) {
            return segmentIndex < other.segmentIndex ? -1 : 1;
        }
        Coordinate start = segmentString.coordinates[segmentIndex];
        return Double.compare(SweepLineIndex.distance(start, coordinate), SweepLineIndex.distance(start, other.coordinate));
    }
}

// Nodes the strings it is given, keeping them for the validator.
final class SegmentNoder {
    Object segmentStrings;

    void computeNodes(Collection strings) {
        this.segmentStrings = strings;
    }
}

final class NodingValidator {
    final ArrayList strings;

    NodingValidator(ArrayList strings) {
        this.strings = strings;
    }

    // Noded strings meet only at their ends: an interior crossing is a failure.
    void validate() {
        LineIntersection finder = new LineIntersection();
        for (int i = 0; i < strings.size(); i++) {
            for (int j = i + 1; j < strings.size(); j++) {
                Coordinate[] a = ((NodedSegmentString) strings.get(i)).coordinates;
                Coordinate[] b = ((NodedSegmentString) strings.get(j)).coordinates;
                for (int s = 0; s + 1 < a.length; s++) {
                    for (int t = 0; t + 1 < b.length; t++) {
                        if (finder.intersect(a[s], a[s + 1], b[t], b[t + 1]) == 1) {
                            Coordinate point = ((Coordinate[]) finder.coordinates)[0];
                            boolean atEnds = (point.equals2D(a[0]) || point.equals2D(a[a.length - 1])) && (point.equals2D(b[0]) || point.equals2D(b[b.length - 1]));
                            if (!atEnds) {
                                throw new TopologyException("found non-noded intersection", point);
                            }
                        }
                    }
                }
            }
        }
    }
}

// ---- The filter interfaces ActionDispatcher implements ----

interface CoordinateFilter {
    void addPoint(Coordinate coordinate);
}

interface GeometryFilter {
    void addToIndex(Geometry geometry);
}

interface Noder {
    void setAndLink(Collection collection);

    Collection getSegments();
}

interface CoordinateSequenceFilter {
    void collectOctants(CoordinateSequence sequence, int i);

    boolean isCancelled();

    boolean isDone();
}
