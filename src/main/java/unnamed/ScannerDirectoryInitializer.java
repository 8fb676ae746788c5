/*
 * Supplies the scanned-pages directory under the activity's internal files directory, creating it
 * on each call.
 */
package unnamed;

import java.io.File;

import kotlin.jvm.functions.Function0;

import xyz.m300.app.ScannerActivity;

/** Le dossier des pages scannées (filesDir/pages), créé s'il manque. */
public final class ScannerDirectoryInitializer implements Function0<File> {
    public final ScannerActivity activity;

    public ScannerDirectoryInitializer(ScannerActivity activity, int kind) {
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final File invoke() {
        File dir = new File(this.activity.getFilesDir(), "pages");
        // mkdirs also creates missing parents and does nothing when the directory already exists,
        // so repeated calls are harmless.
        dir.mkdirs();
        return dir;
    }
}
