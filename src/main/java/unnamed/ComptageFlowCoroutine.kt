/*
 * moveCercle sends a dragged marker's new position to the server. On success it stores the
 * returned circle; on failure it puts the marker and circle back at the stored coordinates.
 * ComptageFlowCoroutine wraps that call as a suspend function object that can be launched from a
 * coroutine scope. uploadComptage shows the waiting panel and uploads the photo on the IO
 * dispatcher. It then polls every second, showing elapsed seconds, until the status leaves
 * "attente" or "en_cours", and then either loads the result or shows the error in a Toast.
 */
package unnamed

import android.net.Uri
import android.widget.Toast
import androidx.core.view.isVisible
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import xyz.m300.app.CarteActivity
import xyz.m300.app.ComptageActivity
import xyz.m300.app.R

// Aller-retour de validation d'une pastille déplacée sur la carte.
internal suspend fun moveCercle(host: CarteActivity, id: Long, payload: LatLng) {
    // An id with no entry in pointMarkers returns without any request.
    val contenu = host.pointMarkers[id] ?: return
    try {
        val retour = JSONObject()
            .put("latitude", payload.latitude)
            .put("longitude", payload.longitude)
            .put("precision_m", JSONObject.NULL)
        // Only a successful reply replaces cercle, so the rollback in the catch uses the last
        // position the server accepted.
        contenu.cercle = host.api.updateCercle(id, retour)
        host.refreshLayers()
    } catch (exception: ApiException) {
        // En cas d'erreur : la pastille reprend sa place d'origine.
        contenu.marker.position = LatLng(contenu.cercle.latitude, contenu.cercle.longitude)
        contenu.circle.center = LatLng(contenu.cercle.latitude, contenu.cercle.longitude)
        host.handleError(exception)
    }
}

// Le même aller-retour, lancé depuis TouchHandler (Java) par lifecycleScope.launch.
class ComptageFlowCoroutine(private val host: CarteActivity, private val id: Long, private val payload: LatLng) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = moveCercle(host, id, payload)
}

internal suspend fun uploadComptage(host: ComptageActivity, payload: Uri) {
    host.zoneResultat.removeAllViews()
    host.attente.isVisible = true
    // Elapsed time is truncated to whole seconds, for example 2500 ms gives 2.
    val debut = System.currentTimeMillis()
    try {
        host.texteAttente.text = host.getString(R.string.comptage_envoi)
        val session = host.api
        val mode = host.mode
        val photoBytes = host.readImage(payload)
        // Only the upload runs on Dispatchers.IO; the getComptage polls below run in the caller's
        // context.
        var comptage = withContext(Dispatchers.IO) { upload(session, mode, photoBytes) }

        // A missing statut reads as an empty string, which ends the loop.
        while (comptage.optString("statut") in listOf("attente", "en_cours")) {
            val secondes = ((System.currentTimeMillis() - debut) / 1000).toInt()
            host.texteAttente.text = host.getString(R.string.comptage_analyse, secondes)
            pollDelay()
            // Each poll uses the id from the latest response.
            comptage = host.api.getComptage(comptage.getLong("id"))
        }

        if (comptage.optString("statut") == "erreur") {
            // Status 0 marks an error reported in the body rather than by HTTP; the catch below
            // shows its message in a Toast.
            throw ApiException(0, comptage.optString("erreur"), null)
        }

        // If resultat is absent, getJSONObject throws JSONException, which this catch does not
        // handle, though the finally still runs.
        val resultat = comptage.getJSONObject("resultat")
        val secondes = ((System.currentTimeMillis() - debut) / 1000).toInt()
        host.loadResults(resultat, secondes)
    } catch (exception: ApiException) {
        Toast.makeText(host, exception.message, Toast.LENGTH_LONG).show()
    } finally {
        // The waiting panel is hidden on success, on error and on any other exception.
        host.attente.isVisible = false
    }
}

// Pause entre deux interrogations du serveur pendant l'analyse d'une photo.
suspend fun pollDelay() = delay(1000)
