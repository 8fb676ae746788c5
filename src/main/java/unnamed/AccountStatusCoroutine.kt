/*
 * Reads the signed-in account from the API and shows it in dialogs on CarteActivity. Both
 * functions store the result in zoneInfo, so a later failed request falls back to the last known
 * account. The status dialog's buttons start logout or account deletion on the activity's
 * lifecycle scope.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import xyz.m300.app.CarteActivity
import xyz.m300.app.R

suspend fun CarteActivity.loadZoneInfo() {
    // A failed request keeps the previous account information
    runCatching { zoneInfo = api.getMe() }
    // Runs whether or not the request succeeded.
    showZonePassDialog()
}

suspend fun CarteActivity.showAccountStatus() {
    // If getMe() fails, the stored zoneInfo is used, so the dialog still opens with older or null
    // data.
    val me = runCatching { api.getMe() }.getOrNull() ?: zoneInfo
    zoneInfo = me
    updateBanner(null)
    // A null account or an unknown status gives the expired text, so the !! calls only run once me
    // is known to be non-null.
    val statut = when (me?.status) {
        "abonne" -> getString(R.string.statut_abonne, formatDateTime(me!!.subscriptionEnd))
        "demo" -> getString(R.string.statut_demo, formatDateTime(me!!.demoEnd))
        "gratuit" -> getString(R.string.statut_gratuit)
        else -> getString(R.string.statut_expire)
    }
    // A null limit is shown as unlimited.
    val limiteCercles = me?.limit?.toString() ?: "∞"
    AlertDialog.Builder(this)
        .setTitle(me?.name ?: getString(R.string.mon_compte))
        .setMessage(getString(R.string.compte_texte, statut, me?.count ?: 0, limiteCercles))
        .setPositiveButton(R.string.fermer, null)
        .setNegativeButton(getText(R.string.deconnexion)) { _, _ ->
            lifecycleScope.launch { logout() }
        }
        .setNeutralButton(R.string.autres) { _, _ ->
            lifecycleScope.launch { deleteAccount() }
        }
        .show()
}
