package unnamed;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.OptionalModuleApi;

/**
 * Holds a fixed array of tasks and exposes it through OptionalModuleApi.
 */
public final class ScanTaskArrayHolder implements OptionalModuleApi {
    public final Feature[] tasks;

    public ScanTaskArrayHolder(Feature[] tasks) {
        this.tasks = tasks;
    }

    @Override
    public final Feature[] getOptionalFeatures() {
        // Returns the stored array itself, so changes made by either side are visible to both.
        return this.tasks;
    }

}
