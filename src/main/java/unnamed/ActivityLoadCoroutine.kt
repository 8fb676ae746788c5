/*
 * Suspend helpers that fill four screens from their api or from scanned pages, then update views,
 * dialogs or the map camera on the calling context. Errors are handled differently in each: the
 * home and history loaders catch every failure, the map loader catches only ApiException, and the
 * scan helpers move file work onto Dispatchers.IO before refreshing the page list.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import xyz.m300.app.AccueilActivity
import xyz.m300.app.CarteActivity
import xyz.m300.app.ComptageActivity
import xyz.m300.app.R
import xyz.m300.app.ScannerActivity

internal suspend fun loadAccueilCount(activity: AccueilActivity) {
    // runCatching drops any getMe failure, leaving the name and tile untouched, while the update
    // check below still runs.
    runCatching { activity.api.getMe() }.getOrNull()?.let {
        activity.findViewById<TextView>(R.id.texte_compte).text = it.name
        activity.findViewById<View>(R.id.tuile_comptage).visibility =
            if (it.comptageEnabled) View.VISIBLE else View.GONE
    }
    AccueilActivity.checkForUpdate(activity)
}

internal suspend fun loadCarteActivity(activity: CarteActivity) {
    val pointMarkers = activity.pointMarkers
    try {
        activity.zoneInfo = activity.api.getMe()
        activity.zones = activity.api.getZonesInterdites()
        CarteActivity.redrawOverlays(activity)
        val cercles = activity.api.getCercles()
        // Old markers and circles must be removed from the map before the map entries are cleared,
        // or reloading would leave duplicates drawn.
        pointMarkers.values.forEach { it.marker.remove(); it.circle.remove() }
        pointMarkers.clear()
        cercles.forEach { CarteActivity.addPointMarker(activity, it) }
        activity.refreshLayers()
        activity.updateBanner(null)
        val zoneAttribuee = activity.zoneInfo?.zone
        // Only the first matching case runs: a missing zone on a non-free account shows the
        // instructions dialog, then a required pass shows its dialog, and only then, with no
        // circles, the camera centres on the zone at zoom 12.
        if (zoneAttribuee == null && !activity.isFreeAccount()) {
            AlertDialog.Builder(activity).setTitle(R.string.zone_titre).setMessage(R.string.zone_consigne)
                .setPositiveButton(android.R.string.ok, null).show()
        } else if (activity.zoneInfo?.zonePassRequired == true) {
            activity.showZonePassDialog()
        } else if (cercles.isEmpty() && zoneAttribuee != null) {
            activity.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(zoneAttribuee.center.latitude, zoneAttribuee.center.longitude), 12f))
        }
        if (cercles.isNotEmpty()) {
            val bounds = LatLngBounds.builder()
            cercles.forEach { bounds.include(LatLng(it.latitude, it.longitude)) }
            // When circles exist, the camera is fitted to all of them with 200 px padding. A
            // single point gives zero-size bounds, so zoom is then set to 16.
            activity.map?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 200))
            if (cercles.size == 1) activity.map?.moveCamera(CameraUpdateFactory.zoomTo(16f))
        }
    } catch (e: ApiException) {
        // A 401 sends the user to login. Other ApiException messages are shown, and other
        // exceptions are not caught here.
        if (e.httpStatus == 401) activity.goToLogin() else activity.showToast(e.message)
    }
}

internal suspend fun loadComptageHistory(activity: ComptageActivity) {
    runCatching { activity.api.getComptages() }
        .onSuccess { comptages ->
            val termines = comptages.filter { it.optString("statut") == "termine" }
            if (termines.isEmpty()) { Toast.makeText(activity, R.string.aucun_comptage, Toast.LENGTH_SHORT).show(); return }
            val libelles = termines.map { c ->
                val mode = when (c.optString("mode")) { "simple" -> "total"; "armoire" -> "armoire"; else -> "par produit" }
                "${c.optString("cree_le").take(16).replace('T', ' ')} — $mode — ${c.getJSONObject("resultat").optInt("total_visibles")}"
            }.toTypedArray()
            AlertDialog.Builder(activity).setTitle(R.string.historique)
                .setItems(libelles) { _, i -> activity.showComptageResult(termines[i]) }
                .show()
        }
        .onFailure { e -> Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show() }
}

internal suspend fun exportScanPages(activity: ScannerActivity, pages: List<ImportedImage>) {
    // Only the export runs on IO. refreshPages runs after it, back on the caller's context.
    withContext(Dispatchers.IO) { scanExportCoroutine(activity, pages) }
    activity.refreshPages()
}

internal suspend fun shareScanPdf(activity: ScannerActivity) {
    // With no pages there is nothing to share, so the status text is left alone.
    val pages = activity.listPages(); if (pages.isEmpty()) return
    activity.texteEtat.text = activity.getString(R.string.scan_preparation)
    val pdf =
        runCatching { withContext(Dispatchers.IO) { buildScanPdf(activity, pages) } }.getOrNull()
            ?: run { activity.refreshPages(); Toast.makeText(activity, R.string.scan_echec_pdf, Toast.LENGTH_LONG).show(); return }
    activity.refreshPages()
    // FileProvider resolves this authority (the package name plus ".fichiers") only if a provider
    // with that authority is declared.
    val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fichiers", pdf)
    activity.startActivity(Intent.createChooser(
        Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), activity.getString(R.string.scan_partager)))
}
