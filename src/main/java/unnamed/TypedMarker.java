/*
 * Declares a member-less interface that extends another empty interface.
 */
package unnamed;

public interface TypedMarker extends ym {
}

interface ym {
}
