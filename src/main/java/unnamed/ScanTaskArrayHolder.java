package unnamed;

/**
 * Holds a fixed array of tasks and exposes it through li0.
 */
public final class ScanTaskArrayHolder implements li0 {
    public final xx[] tasks;

    public ScanTaskArrayHolder(xx[] tasks) {
        this.tasks = tasks;
    }

    @Override
    public final xx[] a() {
        // Returns the stored array itself, so changes made by either side are visible to both.
        return this.tasks;
    }

}
