/*
 * Holds a mutable planar point with an optional z, where NaN means no z. Equality, hashing and
 * ordering use only x and y. Points that differ only in z are equal, share a hash code and compare
 * as 0.
 */
package unnamed;

import java.io.Serializable;

/**
 * A point in the plane, with an optional z-ordinate; ordered by x, then y.
 */
class Coordinate implements Comparable<Coordinate>, Serializable {
    public double x;
    public double y;
    public double z;

    Coordinate() {
        this(0.0d, 0.0d);
    }

    Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
        // New points carry no z, so getOrdinate(2) returns NaN until setZ is called.
        this.z = Double.NaN;
    }

    Coordinate(Coordinate other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.getZ();
    }

    public Coordinate copy() {
        return new Coordinate(this);
    }

    public double getZ() {
        return z;
    }

    /**
     * No measure is stored, so this always returns NaN.
     */
    public double getM() {
        return Double.NaN;
    }

    public void setZ(double value) {
        this.z = value;
    }

    /**
     * Index 0 is x, 1 is y and 2 is z. Any other index throws, here and in setOrdinate.
     */
    public double getOrdinate(int ordinateIndex) {
        switch (ordinateIndex) {
            case 0:
                return x;
            case 1:
                return y;
            case 2:
                return getZ();
            default:
                throw new IllegalArgumentException("Invalid ordinate index: " + ordinateIndex);
        }
    }

    public void setOrdinate(int ordinateIndex, double value) {
        switch (ordinateIndex) {
            case 0:
                x = value;
                break;
            case 1:
                y = value;
                break;
            case 2:
                setZ(value);
                break;
            default:
                throw new IllegalArgumentException("Invalid ordinate index: " + ordinateIndex);
        }
    }

    public void setCoordinate(Coordinate other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.getZ();
    }

    public boolean equals2D(Coordinate other) {
        return x == other.x && y == other.y;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Coordinate && equals2D((Coordinate) other);
    }

    @Override
    public int hashCode() {
        // Uses x and y only, matching equals. (1,2,5) and (1,2,NaN) hash alike.
        return 31 * Double.hashCode(x) + Double.hashCode(y);
    }

    @Override
    public int compareTo(Coordinate other) {
        // Sorts by x, then by y, so (1,5) comes before (2,0). Double.compare puts NaN after every
        // number.
        int byX = Double.compare(x, other.x);
        return byX != 0 ? byX : Double.compare(y, other.y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
