/*
 * Four distinct, field-less instances with no equals override, so they differ only by identity.
 */
package unnamed;

public final class SingletonHolder {
    public static final SingletonHolder instanceA = new SingletonHolder();
    public static final SingletonHolder instanceB = new SingletonHolder();
    public static final SingletonHolder instanceC = new SingletonHolder();
    public static final SingletonHolder instanceD = new SingletonHolder();
}
