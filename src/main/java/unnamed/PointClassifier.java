package unnamed;

/**
 * Locates a point against an area: 0 interior, 1 boundary, 2 exterior.
 */
interface PointClassifier {
    int classify(Coordinate coordinate);
}
