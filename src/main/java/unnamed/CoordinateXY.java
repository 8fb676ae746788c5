/*
 * A two-dimensional coordinate that keeps x and y from Coordinate and treats z as absent: reading
 * z gives NaN and writing it throws.
 */
package unnamed;

/**
 * A coordinate holding two ordinates, x and y.
 */
public final class CoordinateXY extends Coordinate {
    @Override
    public Coordinate copy() {
        // Only x and y are passed on, so the copy's z comes from the two-argument constructor.
        return new CoordinateXY(x, y);
    }

    /**
     * There is no z-ordinate, so this is always NaN.
     */
    @Override
    public double getZ() {
        return Double.NaN;
    }

    @Override
    public double getOrdinate(int ordinateIndex) {
        // Indices other than 0 and 1 read as NaN rather than failing, whereas setOrdinate throws
        // for the same indices.
        switch (ordinateIndex) {
            case 0: {
                return x;
            }
            case 1: {
                return y;
            }
            default: {
                return Double.NaN;
            }
        }
    }

    @Override
    public void setOrdinate(int ordinateIndex, double ordinateValue) {
        switch (ordinateIndex) {
            case 0: {
                x = ordinateValue;
                break;
            }
            case 1: {
                y = ordinateValue;
                break;
            }
            default:
                throw new IllegalArgumentException(Exceptions.message(ordinateIndex, "Invalid ordinate index: "));
        }
    }


    /**
     * Always throws, since this coordinate has no z-ordinate.
     */
    @Override
    public void setZ(double value) {
        throw new IllegalArgumentException("CoordinateXY dimension 2 does not support z-ordinate");
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }

    @Override
    public void setCoordinate(Coordinate other) {
        this.x = other.x;
        this.y = other.y;
        // z is read through other.getZ(), so copying from another CoordinateXY assigns NaN here.
        this.z = other.getZ();
    }

    public CoordinateXY() {
        super();
    }

    public CoordinateXY(double x, double y) {
        super(x, y);
    }


}
