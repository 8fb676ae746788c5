package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A geometry: points, lines, rings, polygons and collections of them, made by a ShapeFactory.
 */
abstract class Shape implements Serializable {
    public ShapeFactory factory;

    public abstract boolean isEmpty();

    public abstract int dimension();

    // Adds every vertex of this shape to the list.
    abstract void collect(List<Coordinate> out);

    // Adds the vertex arrays of this shape's rings (shells and holes) to the list.
    void rings(List<Coordinate[]> out) {
        // Points and lines bound no area, so they add no ring.
    }

    public Envelope bounds() {
        Envelope envelope = new Envelope();
        ArrayList<Coordinate> points = new ArrayList<>();
        collect(points);
        for (Coordinate point : points) {
            envelope.expandToInclude(point.x, point.y);
        }
        return envelope;
    }
}

// A shape with the overlay's accessors; every concrete shape is one.
abstract class Geometry extends Shape {
    public int getDimension() {
        return dimension();
    }
}

class PointShape extends Geometry {
    final Coordinate coordinate;

    PointShape(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    @Override
    public boolean isEmpty() {
        return coordinate == null;
    }

    @Override
    public int dimension() {
        return 0;
    }

    @Override
    void collect(List<Coordinate> out) {
        if (coordinate != null) {
            out.add(coordinate);
        }
    }
}

class LineShape extends Geometry {
    final CoordinateSequence points;

    LineShape(CoordinateSequence points) {
        this.points = points;
    }

    @Override
    public boolean isEmpty() {
        return points.coordinates.length == 0;
    }

    @Override
    public int dimension() {
        return 1;
    }

    @Override
    void collect(List<Coordinate> out) {
        for (Coordinate point : points.coordinates) {
            out.add(point);
        }
    }
}

final class LinearRing extends LineShape {
    LinearRing(Coordinate[] coordinates) {
        super(new CoordinateSequence(coordinates, 2, 0));
    }

    @Override
    void rings(List<Coordinate[]> out) {
        out.add(points.coordinates);
    }

    public Envelope getEnvelopeInternal() {
        return bounds();
    }
}

final class Polygon extends Geometry {
    final LinearRing shell;
    final LinearRing[] holes;

    // The factory is the caller's; a polygon takes its own through ShapeFactory.own.
    Polygon(LinearRing shell, LinearRing[] holes, GeometryFactory factory) {
        this.shell = shell;
        this.holes = holes;
    }

    @Override
    public boolean isEmpty() {
        return shell.isEmpty();
    }

    @Override
    public int dimension() {
        return 2;
    }

    @Override
    void collect(List<Coordinate> out) {
        shell.collect(out);
    }

    @Override
    void rings(List<Coordinate[]> out) {
        shell.rings(out);
        for (LinearRing hole : holes) {
            hole.rings(out);
        }
    }
}

class ShapeCollection extends Geometry {
    final Geometry[] geometries;

    ShapeCollection(Geometry[] geometries) {
        this.geometries = geometries;
    }

    @Override
    public boolean isEmpty() {
        for (Geometry member : geometries) {
            if (!member.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int dimension() {
        int dimension = -1;
        for (Geometry member : geometries) {
            dimension = Math.max(dimension, member.dimension());
        }
        return dimension;
    }

    @Override
    void collect(List<Coordinate> out) {
        for (Geometry member : geometries) {
            member.collect(out);
        }
    }

    @Override
    void rings(List<Coordinate[]> out) {
        for (Geometry member : geometries) {
            member.rings(out);
        }
    }
}

class MultiPointShape extends ShapeCollection {
    MultiPointShape(Geometry[] members) {
        super(members);
    }
}

class MultiLineShape extends ShapeCollection {
    MultiLineShape(Geometry[] members) {
        super(members);
    }
}

class MultiPolygonShape extends ShapeCollection {
    MultiPolygonShape(Geometry[] members) {
        super(members);
    }
}

// The vertices of a line or ring.
final class CoordinateSequence {
    final Coordinate[] coordinates;
    final int dimension;
    final int measures;

    CoordinateSequence(Coordinate[] coordinates, int dimension, int measures) {
        this.coordinates = coordinates;
        this.dimension = dimension;
        this.measures = measures;
    }
}

// Makes shapes, all sharing one precision model.
class ShapeFactory extends GeometryFactory {
    PrecisionModel precision = new PrecisionModel();

    Shape own(Shape shape) {
        shape.factory = this;
        return shape;
    }

    Shape createLine(Coordinate[] points) {
        return own(new LineShape(new CoordinateSequence(points, 2, 0)));
    }

    Shape createPoint(Coordinate coordinate) {
        return own(new PointShape(coordinate));
    }

    Shape build(List shapes) {
        if (shapes.size() == 1) {
            return (Shape) shapes.get(0);
        }
        return own(new ShapeCollection((Geometry[]) shapes.toArray(new Geometry[0])));
    }

    Shape createEmpty(int dimension) {
        switch (dimension) {
            case 0:
                return own(new PointShape(null));
            case 1:
                return createLine(new Coordinate[0]);
            case 2:
                return own(new Polygon(new LinearRing(new Coordinate[0]), new LinearRing[0], this));
            default:
                return own(new ShapeCollection(new Geometry[0]));
        }
    }
}

// Locates a point against the rings of a shape: 0 interior, 1 boundary, 2 exterior.
final class ShapeLocator {
    static int locate(Coordinate point, Shape shape) {
        ArrayList<Coordinate[]> rings = new ArrayList<>();
        shape.rings(rings);
        int crossings = 0;
        for (Coordinate[] ring : rings) {
            int location = PointLocation.locateInRing(point, ring);
            if (location == 1) {
                return 1;
            }
            if (location == 0) {
                crossings++;
            }
        }
        // Inside an odd number of rings (a shell but not one of its holes) is inside.
        return crossings % 2 == 1 ? 0 : 2;
    }
}

final class PointLocation {
    static int locateInRing(Coordinate point, Coordinate[] ring) {
        CrossingCounter counter = new CrossingCounter(point);
        for (int i = 1; i < ring.length; i++) {
            counter.countSegment(ring[i - 1], ring[i]);
            if (counter.onBoundary) {
                return 1;
            }
        }
        return counter.crossings % 2 == 1 ? 0 : 2;
    }
}

/**
 * Counts the crossings of a horizontal ray from the point to the right with segments; a point on
 * a segment is marked as on the boundary.
 */
final class CrossingCounter {
    final Coordinate point;
    boolean onBoundary;
    int crossings;

    CrossingCounter(Coordinate point) {
        this.point = point;
    }

    void countSegment(Coordinate p1, Coordinate p2) {
        Coordinate p = point;
        // Segments entirely to the left of the point cannot cross the ray.
        if (p1.x < p.x && p2.x < p.x) {
            return;
        }
        if (p.x == p2.x && p.y == p2.y) {
            onBoundary = true;
            return;
        }
        // A horizontal segment at the point's height only matters if the point lies on it.
        if (p1.y == p.y && p2.y == p.y) {
            if (p.x >= Math.min(p1.x, p2.x) && p.x <= Math.max(p1.x, p2.x)) {
                onBoundary = true;
            }
            return;
        }
        // The segment straddles the ray; an upper endpoint counts, a lower one does not.
        if ((p1.y > p.y && p2.y <= p.y) || (p2.y > p.y && p1.y <= p.y)) {
            double side = (p2.x - p1.x) * (p.y - p1.y) - (p2.y - p1.y) * (p.x - p1.x);
            if (side == 0.0d) {
                onBoundary = true;
                return;
            }
            int orientation = side > 0.0d ? 1 : -1;
            if (p2.y < p1.y) {
                orientation = -orientation;
            }
            if (orientation > 0) {
                crossings++;
            }
        }
    }
}
