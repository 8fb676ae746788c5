package unnamed;

public abstract class SharedHolder {
    /**
     * Static and mutable: a single value shared by the whole process.
     */
    public static SharedState instance;
}

// The state shared through SharedHolder.instance.
class SharedState {
}
