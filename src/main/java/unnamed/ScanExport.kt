package unnamed

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import xyz.m300.app.ScannerActivity

// Les deux travaux de ScanExportCoroutine : mode 0 copie les pages scannées, mode 1 fait le PDF.

@Suppress("UNCHECKED_CAST")
internal suspend fun scanExportCoroutine(activity: ScannerActivity, pages: List<ImportedImage>) {
    coroutineScope(ScanExportCoroutine(activity, pages, null, 0) as suspend CoroutineScope.() -> Any?)
}

@Suppress("UNCHECKED_CAST")
internal suspend fun buildScanPdf(activity: ScannerActivity, pages: List<File>): File =
    coroutineScope(ScanExportCoroutine(activity, pages, null, 1) as suspend CoroutineScope.() -> File)
