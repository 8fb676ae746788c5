/*
 * Six distinct singleton instances with no state; since equals is not overridden, they can only be
 * told apart by identity.
 */
package unnamed;

public final class Marker {
    public static final Marker first = new Marker();
    public static final Marker second = new Marker();
    public static final Marker third = new Marker();
    public static final Marker fourth = new Marker();
    public static final Marker fifth = new Marker();
    public static final Marker sixth = new Marker();
}
