package unnamed

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import org.json.JSONObject
import xyz.m300.app.AccueilActivity
import xyz.m300.app.R

/**
 * Compares the version the backend publishes (GET /version: {"version_code": n}) with the installed
 * versionCode; a newer one offers the store page. No published version (or no connection): nothing.
 */
internal suspend fun checkPublishedVersion(activity: AccueilActivity) {
    val published = runCatching {
        JSONObject(activity.api.performRequest("/version", "GET", null)).getLong("version_code")
    }.getOrNull() ?: return
    val installed = PackageInfoCompat.getLongVersionCode(
        activity.packageManager.getPackageInfo(activity.packageName, 0))
    if (published <= installed || activity.isFinishing) return
    AlertDialog.Builder(activity)
        .setTitle(R.string.maj_titre)
        .setMessage(R.string.maj_texte)
        .setPositiveButton(R.string.maj_installer) { _, _ ->
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        }
        .setNegativeButton(R.string.maj_plus_tard, null)
        .show()
}
