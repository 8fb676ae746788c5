/*
 * Receives the document scanner's activity result and, for a successful scan, passes its pages to
 * exportScanPages in a coroutine tied to the activity's lifecycle.
 */
package unnamed

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.documentscanner.GmsDocumentScanningResult
import kotlinx.coroutines.launch
import xyz.m300.app.ScannerActivity

// Retour du scanner : les pages scannées sont copiées dans le dossier des pages.
class ScanResultCallback(private val activity: ScannerActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // A cancelled or failed scan returns without touching the pages.
        if (result.resultCode != Activity.RESULT_OK) return
        // A result intent without scan data gives null and is dropped as well.
        val scan = GmsDocumentScanningResult.fromActivityResultIntent(result.data) ?: return
        @Suppress("UNCHECKED_CAST")
        val pages = scan.pages as List<ImportedImage>
        activity.lifecycleScope.launch { exportScanPages(activity, pages) }
    }
}
