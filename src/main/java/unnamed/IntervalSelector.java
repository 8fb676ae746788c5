/*
 * Classifies a point as inside (0), on the boundary (1) or outside (2) of an area by counting
 * crossings with the shape's intervals and checking their parity. The index over the shape is
 * built lazily on the first classify. A nested IntervalSelector inside that index holds the sorted
 * interval nodes and, once built, the root of a tree built bottom-up that answers the query. The
 * same two fields therefore hold either a Shape or a node list in listeners, and either an
 * IntervalIndex or a root node in tree, depending on which constructor made the object.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public final class IntervalSelector implements PointClassifier {

    public Serializable listeners;

    public volatile Object tree;


    /**
     * Kind 2 gives the node-list form that buildTree consumes; any other kind gets an empty
     * CopyOnWriteArraySet, and tree keeps its default of null.
     */
    public IntervalSelector(int kind) {
        switch (kind) {
            case 2:
                this.listeners = new ArrayList();
                this.tree = null;
                return;
            default:
                this.listeners = new CopyOnWriteArraySet();
                return;
        }
    }

    /**
     * The shape is kept only until the first classify turns it into an index.
     */
    public IntervalSelector(Shape shape) {
        this.tree = null;
        this.listeners = shape;
    }

    /**
     * Locates a point against one ring of (latitude, longitude) points, read as y and x; the ring
     * is closed here when its last point differs from its first. Returns 0 inside, 1 on the
     * boundary, 2 outside.
     */
    public static int locate(List<Coordonnee> ring, double latitude, double longitude) {
        // Each point is swapped to x = longitude and y = latitude, which matches the query
        // coordinate built at the end.
        ArrayList<Coordinate> points = new ArrayList<>();
        for (Coordonnee point : ring) {
            points.add(new Coordinate(point.longitude, point.latitude));
        }
        // Closing example: a ring A, B, C with C different from A becomes A, B, C, A. A ring that
        // is already closed is left unchanged, and an empty ring skips the check.
        if (!points.isEmpty() && !points.get(0).equals2D(points.get(points.size() - 1))) {
            points.add(points.get(0));
        }
        LinearRing shell = new LinearRing(points.toArray(new Coordinate[0]));
        // A new selector is made on every call, so the index is built again each time and nothing
        // is cached between calls.
        return new IntervalSelector(new Polygon(shell, new LinearRing[0], null)).classify(new Coordinate(longitude, latitude));
    }

    @Override
    public int classify(Coordinate coordinate) {
        // Double-checked lazy build. Because tree is volatile, a thread that sees it set skips the
        // lock; the second check inside the lock lets only one thread build the index. The shape
        // reference is dropped once the index exists.
        if (this.tree == null) {
            synchronized (this) {
                if (this.tree == null) {
                    this.tree = new IntervalIndex((Shape) this.listeners);
                    this.listeners = null;
                }
            }
        }

        // The visitor wraps the counter, so intervals reported by the query end up adding to its
        // crossing count and boundary flag.
        CrossingCounter counter = new CrossingCounter(coordinate);
        LocationSet visitor = new LocationSet(counter, 7);
        IntervalIndex index = (IntervalIndex) this.tree;
        // Only the point's y is used, queried as the single-value range y to y.
        double d = coordinate.y;
        // An empty index leaves zero crossings and no boundary hit, so the point comes out as 2.
        if (!index.empty) {
            IntervalSelector inner = (IntervalSelector) index.intervals;
            // The inner tree is built under the inner selector's lock, so concurrent classify
            // calls build it only once. An empty node list is never built, which leaves tree null
            // and the query skipped.
            synchronized (inner) {
                if (inner.tree == null && ((ArrayList) inner.listeners).size() != 0) {
                    inner.buildTree();
                }
            }
            if (inner.tree != null) {
                ((IntervalNode) inner.tree).query(d, d, visitor);
            }
        }

        // A boundary hit returns 1 whatever the crossing count is.
        if (counter.onBoundary) {
            return 1;
        }
        // An odd number of crossings means the point is inside.
        if (counter.crossings % 2 == 1) {
            return 0;
        }
        return 2;
    }


    /**
     * Builds the root bottom-up. The nodes are sorted first. Each pass then joins neighbours in
     * pairs into branches whose min and max span both children, and an odd last node moves up
     * alone. For example, 5 nodes give 3, then 2, then 1, which becomes the tree. It needs a
     * non-empty node list, which classify checks before calling.
     */
    public void buildTree() {

        List swap;
        // Once a root exists, later calls return at once.
        if (this.tree != null) {
            return;
        }

        List b = (ArrayList) this.listeners;
        List arrayList = new ArrayList();
        Collections.sort(b, new NodeComparator(4));
        while (true) {
            arrayList.clear();
            for (int i = 0; i < b.size(); i += 2) {
                IntervalNode node = (IntervalNode) b.get(i);
                int i2 = i + 1;
                // This is true only when i is the last index of an odd-length level, so that node
                // is carried up unpaired.
                if ((i2 < b.size() ? (IntervalNode) b.get(i) : null) == null) {
                    arrayList.add(node);
                } else {
                    IntervalNode left = (IntervalNode) b.get(i);
                    IntervalNode right = (IntervalNode) b.get(i2);
                    IntervalBranch branch = new IntervalBranch();
                    branch.left = left;
                    branch.right = right;
                    branch.min = Math.min(left.min, right.min);
                    double max = Math.max(left.max, right.max);
                    branch.max = max;
                    arrayList.add(branch);


                }
            }
            // A single survivor is the root; with one starting node this happens on the first
            // pass.
            if (arrayList.size() == 1) {
                this.tree = (IntervalNode) arrayList.get(0);
                return;
            }
            // The lists swap roles, so the next pass reads the level just built and reuses the old
            // list as output; it is cleared at the top of the loop.
            swap = b;
            b = arrayList;
            arrayList = swap;

        }
    }
}
