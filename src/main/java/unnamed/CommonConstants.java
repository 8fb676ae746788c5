/*
 * Holds a single shared int constant, NONE, equal to zero.
 */
package unnamed;

public abstract class CommonConstants extends DispatcherBase {
    public static final int NONE = 0;
}

abstract class DispatcherBase {
}
