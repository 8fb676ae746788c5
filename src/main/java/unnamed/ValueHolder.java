package unnamed;

public final class ValueHolder {
    /**
     * Null until assigned.
     */
    public Handle handle;
}
