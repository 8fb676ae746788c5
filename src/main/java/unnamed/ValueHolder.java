package unnamed;

public final class ValueHolder {
    /**
     * Null until assigned.
     */
    public Handle handle;
}

// The handle a ValueHolder keeps.
class Handle {
}
