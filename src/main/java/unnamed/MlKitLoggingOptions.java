/*
 * Holds no fields: every instance equals every other, and all share one constant hash, so any
 * number of instances act as a single map key.
 */
package unnamed;

public final class MlKitLoggingOptions {
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof MlKitLoggingOptions)) {
            return false;
        } else {
            return true;
        }
    }

    public final int hashCode() {
        return -228219804;
    }

    public final String toString() {
        return "MLKitLoggingOptions{libraryName=common, enableFirelog=true, firelogEventType=1}";
    }
}
