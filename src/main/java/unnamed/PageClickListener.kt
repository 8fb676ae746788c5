/*
 * Runs one of three actions on click, chosen by the action number it was built with: it starts the
 * ML Kit document scanner, shares the scan as a PDF, or deletes every page file and redraws the
 * list.
 */
package unnamed

import android.view.View
import android.widget.Toast
import androidx.activity.result.IntentSenderRequest
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.documentscanner.GmsDocumentScannerOptions
import com.google.mlkit.vision.documentscanner.GmsDocumentScanning
import kotlinx.coroutines.launch
import xyz.m300.app.ScannerActivity

// Boutons de l'écran scanner : 0 scanner des pages, 1 partager en PDF, 2 nouveau document.
class PageClickListener(private val activity: ScannerActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            // Getting the scanner intent is asynchronous; the scan result comes back through
            // activity.scanLauncher, and a failure only shows its message in a long toast.
            0 -> GmsDocumentScanning.getClient(GmsDocumentScannerOptions.Builder().build())
                .getStartScanIntent(activity)
                .addOnSuccessListener { activity.scanLauncher.launch(IntentSenderRequest.Builder(it).build()) }
                .addOnFailureListener { Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show() }
            // lifecycleScope cancels the sharing coroutine when the activity is destroyed.
            1 -> activity.lifecycleScope.launch { shareScanPdf(activity) }
            // Nouveau document : toutes les pages partent.
            else -> {
                activity.listPages().forEach { it.delete() }
                activity.refreshPages()
            }
        }
    }
}
