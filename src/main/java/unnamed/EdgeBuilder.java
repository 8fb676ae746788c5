/*
 * Builds a graph of labelled edges and nodes from a geometry, labelling for one fixed side index.
 * Polygon rings become edges labelled with left and right locations. Lines become edges whose
 * endpoints go through a boundary count, and points become nodes. Collections are walked
 * recursively through addGeometry. computeLabels then finds where the edges cross and labels those
 * points as nodes. getBoundaryNodes caches the nodes at location 1, and splitAtNodes cuts each
 * edge into pieces between consecutive intersection points.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public final class EdgeBuilder extends GraphBase {
    public ArrayList cachedEdges;
    public final Shape geometry;
    public final ModuleInstallHelper factory;
    public final int sideIndex;
    public final HashMap edgeByCurve;
    public boolean preserveSides;

    /**
     * A null geometry leaves the graph empty. The rule is fixed to ModuleInstallHelper.BOUNDARY_RULE.
     */
    public EdgeBuilder(int sideIndex, Shape geometry) {
        super(15);
        this.edges = new ArrayList<>();
        this.edgeEnds = new ArrayList<>();
        this.nodes = new CoordinateIndex(new NodeCreator());
        this.edgeByCurve = new HashMap<>();
        this.preserveSides = true;
        this.sideIndex = sideIndex;
        this.geometry = geometry;
        this.factory = ModuleInstallHelper.BOUNDARY_RULE;
        // The geometry is added while constructing, so the edge list, node index, curve map and
        // preserveSides must all be set first.
        if (geometry != null) {
            addGeometry(geometry);
        }
    }

    public final void addGeometry(Shape shape) {
        if (shape.isEmpty()) {
            return;
        }
        boolean isMultiPoint = shape instanceof MultiPointShape;
        // Once a multi-point shape is seen, preserveSides stays false for this builder, so
        // computeLabels gives intersection nodes the edge's own location instead of the boundary
        // count.
        if (isMultiPoint) {
            this.preserveSides = false;
        }
        if (shape instanceof Polygon) {
            Polygon polygon = (Polygon) shape;
            // The shell is passed with left 2 and right 0, and holes with the sides reversed.
            // addRing swaps them again for counter-clockwise rings, so the labels follow each
            // ring's actual direction.
            addRing(polygon.shell, 2, 0);
            int i = 0;
            while (true) {
                LinearRing[] holes = polygon.holes;
                if (i >= holes.length) {
                    return;
                }
                addRing(holes[i], 0, 2);
                i++;
            }
        } else {
            boolean isLine = shape instanceof LineShape;
            int side = this.sideIndex;
            if (isLine) {
                LineShape line = (LineShape) shape;
                Coordinate[] points = CoordinateUtils.removeRepeatedPoints(line.points.coordinates);
                // The length check applies to the points left after removeRepeatedPoints, not to
                // the line's raw coordinates.
                if (points.length < 2) {
                    // too few points: the first one is read but not used
                    Coordinate first = points[0];
                    return;
                }
                GraphEdge edge = new GraphEdge(points, new LocationLabel(side, 0));
                // Keeps the source line mapped to the edge built for it.
                this.edgeByCurve.put(line, edge);
                ((ArrayList) this.edges).add(edge);
                Assertions.isTrue("found LineString with single point", points.length >= 2);
                // Both ends go through markEndpointSide. A closed line's shared start and end
                // point is therefore counted twice and ends at location 0, while an open line's
                // two ends each end at 1.
                markEndpointSide(side, points[0]);
                markEndpointSide(side, points[points.length - 1]);
                return;
            }
            if (shape instanceof PointShape) {
                addNodeSide(side, ((PointShape) shape).getCoordinate(), 0);
                return;
            }
            if (shape instanceof MultiPolygonShape) {
                addCollection((MultiPolygonShape) shape);
                return;
            }
            if (shape instanceof MultiLineShape) {
                addCollection((MultiLineShape) shape);
            } else if (isMultiPoint) {
                addCollection((MultiPointShape) shape);
            } else {
                if (!(shape instanceof ShapeCollection)) {
                    // Any other shape type is rejected, with its class name as the message.
                    throw new UnsupportedOperationException(shape.getClass().getName());
                }
                addCollection((ShapeCollection) shape);
            }
        }
    }

    /**
     * Applies a mod-2 boundary count to a node for one side. A node already at location 1 counts
     * as 2 and is set to 0; any other node counts as 1 and is set to 1. A point marked twice
     * therefore goes 1 and then back to 0.
     */
    public final void markEndpointSide(int side, Coordinate coordinate) {
        LocationLabel label = ((CoordinateIndex) this.nodes).addNode(coordinate).label;
        int boundaryCount = label.getPositionLocation(side, 0) == 1 ? 2 : 1;
        this.factory.getClass();
        label.setLocation(side, boundaryCount % 2 == 1 ? 1 : 0);
    }

    /**
     * Members are added in array order through addGeometry, so nested collections recurse.
     */
    public final void addCollection(ShapeCollection collection) {
        int i = 0;
        while (true) {
            Shape[] members = collection.geometries;
            if (i >= members.length) {
                return;
            }
            addGeometry(members[i]);
            i++;
        }
    }

    /**
     * Creates the node if needed. A node without a label gets a new one for this side; otherwise
     * only this side's location is overwritten, so the latest call wins.
     */
    public final void addNodeSide(int side, Coordinate coordinate, int location) {
        GraphComponentBase node = ((CoordinateIndex) this.nodes).addNode(coordinate);
        LocationLabel label = node.label;
        if (label == null) {
            node.label = new LocationLabel(side, location);
        } else {
            label.setLocation(side, location);
        }
    }

    public final void addRing(LinearRing ring, int left, int right) {
        if (ring.isEmpty()) {
            return;
        }
        Coordinate[] points = CoordinateUtils.removeRepeatedPoints(ring.points.coordinates);
        // A ring needs at least four points after repeated points are removed; shorter rings add
        // no edge.
        if (points.length < 4) {
            // too few points: the first one is read but not used
            Coordinate first = points[0];
            return;
        }
        // For a counter-clockwise ring the left and right locations are swapped; a shell passed as
        // left 2, right 0 becomes left 0, right 2.
        if (OrientationUtils.isCounterClockwise(new CoordinateSequence(points, 2, 0))) {
            int swap = right;
            right = left;
            left = swap;
        }
        int side = this.sideIndex;
        GraphEdge edge = new GraphEdge(points, new LocationLabel(side, left, right));
        this.edgeByCurve.put(ring, edge);
        ((ArrayList) this.edges).add(edge);
        // Only the ring's first point becomes a node, at location 1 for this side; the other
        // points stay inside the edge.
        addNodeSide(side, points[0], 1);
    }

    /**
     * Finds where this graph's edges cross, using a sweep-line index, and gives each crossing
     * point a node label for this side.
     */
    public final void computeLabels(LineIntersection intersection) {
        ArrayList edges = (ArrayList) this.edges;
        ActionDispatcher dispatcher = new ActionDispatcher(intersection, false);
        SweepLineIndex index = new SweepLineIndex();
        index.events = new ArrayList<>();
        Shape geometry = this.geometry;
        // Whether each edge is added on its own or all edges at once depends only on the original
        // geometry's type, not on the individual edges.
        if ((geometry instanceof LinearRing) || (geometry instanceof Polygon) || (geometry instanceof MultiPointShape)) {
            int size = edges.size();
            int i = 0;
            while (i < size) {
                Object obj = edges.get(i);
                i++;
                GraphEdge edge = (GraphEdge) obj;
                index.add(edge, edge);
            }
        } else {
            index.addAll(edges, null);
        }
        index.computeIntersections(dispatcher);
        int size2 = edges.size();
        int i2 = 0;
        while (i2 < size2) {
            Object obj2 = edges.get(i2);
            i2++;
            GraphEdge edge = (GraphEdge) obj2;
            LocationLabel label = edge.label;
            int side = this.sideIndex;
            // The edge's own location for this side is read once and used for all of its
            // intersection points.
            int location = label.getLocation(side);
            for (EdgeIntersectionPoint point : (Collection<EdgeIntersectionPoint>) ((TreeMap) edge.intersections.entries).values()) {
                Coordinate coordinate = point.coordinate;
                GraphComponentBase node = (GraphNode) ((TreeMap) ((CoordinateIndex) this.nodes).entries).get(coordinate);
                // Points whose node already holds location 1 for this side are left unchanged, so
                // an intersection never overwrites an existing boundary node.
                if (node == null || node.label == null || node.label.getLocation(side) != 1) {
                    // When the edge itself is at location 1 and sides are preserved, the point
                    // goes through the boundary count; otherwise it takes the edge's location
                    // directly.
                    if (location == 1 && this.preserveSides) {
                        markEndpointSide(side, coordinate);
                    } else {
                        addNodeSide(side, coordinate, location);
                    }
                }
            }
        }
    }

    /**
     * Collects the nodes at location 1 for this side once and caches the list. Nodes labelled
     * after the first call are not included, so this should run only once the graph is complete.
     */
    public final Collection getBoundaryNodes() {
        if (this.cachedEdges == null) {
            CoordinateIndex index = (CoordinateIndex) this.nodes;
            index.getClass();
            ArrayList list = new ArrayList();
            for (Object value : ((TreeMap) index.entries).values()) {
                GraphComponentBase node = (GraphNode) value;
                if (node.label.getLocation(this.sideIndex) == 1) {
                    list.add(node);
                }
            }
            this.cachedEdges = list;
        }
        return this.cachedEdges;
    }

    /**
     * Cuts every edge at its recorded intersection points and appends the pieces to the given
     * list, in order. Each piece gets a new label built from the parent edge's label.
     */
    public final void splitAtNodes(ArrayList list) {
        ArrayList edges = (ArrayList) this.edges;
        int size = edges.size();
        for (int i = 0; i < size; i++) {
            CoordinateIndex intersections = ((GraphEdge) edges.get(i)).intersections;
            GraphEdge edge = (GraphEdge) intersections.owner;
            Coordinate[] points = edge.points;
            int last = points.length - 1;
            // Both endpoints are added as intersection points, so the first piece starts at the
            // edge's start and the last ends at its end. Values then come in the TreeMap's key
            // order.
            intersections.addIntersection(points[0], 0, 0.0d);
            intersections.addIntersection(points[last], last, 0.0d);
            Iterator it = ((TreeMap) intersections.entries).values().iterator();
            EdgeIntersectionPoint previous = (EdgeIntersectionPoint) it.next();
            while (it.hasNext()) {
                EdgeIntersectionPoint current = (EdgeIntersectionPoint) it.next();
                int segmentIndex = current.segmentIndex;
                Coordinate coordinate = current.coordinate;
                // Example: previous on segment 1 and current on segment 4 with distance 0.5 give
                // segmentCount 3 and pointCount 5. The piece holds the previous point, points 2 to
                // 4, and the intersection point.
                int segmentCount = segmentIndex - previous.segmentIndex;
                int pointCount = segmentCount + 2;
                // the intersection point is added unless it lies on the segment start
                boolean useIntersection = true;
                // When current has distance 0 and equals points[segmentIndex], that point already
                // ends the piece and is not repeated; in the example above the piece would have 4
                // points.
                if (!(current.distance > 0.0d) && coordinate.equals2D(points[segmentIndex])) {
                    useIntersection = false;
                }
                if (!useIntersection) {
                    pointCount = segmentCount + 1;
                }
                Coordinate[] splitPoints = new Coordinate[pointCount];
                splitPoints[0] = new Coordinate(previous.coordinate);
                int index = 1;
                for (int j = previous.segmentIndex + 1; j <= current.segmentIndex; j++) {
                    splitPoints[index] = points[j];
                    index++;
                }
                if (useIntersection) {
                    splitPoints[index] = coordinate;
                }
                list.add(new GraphEdge(splitPoints, new LocationLabel(edge.label)));
                previous = current;
            }
        }
    }
}
