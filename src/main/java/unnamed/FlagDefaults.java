/*
 * Loading this class, for example by creating an instance, first marks the shared flag registry
 * initialized through its static block.
 */
package unnamed;

public abstract class FlagDefaults {
    public static final int DEFAULT_VALUE = 0;

    static {
        FlagRegistry.DEFAULT.initialize();
    }

    public FlagDefaults() {
    }
}

// Flags initialised once for the process.
final class FlagRegistry {
    static final FlagRegistry DEFAULT = new FlagRegistry();
    volatile boolean initialized;

    void initialize() {
        initialized = true;
    }
}
