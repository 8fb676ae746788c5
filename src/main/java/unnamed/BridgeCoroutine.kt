/*
 * Coroutine helpers for two activities. bridgeResponse decodes a request message from the page,
 * runs send off the main thread and posts the result back through a JavaScript callback. The
 * CarteActivity helpers delete a circle and refresh the map and account, reload account info
 * quietly, and reload when key account fields change.
 */
package unnamed

import android.util.Base64
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import xyz.m300.app.AvisActivity
import xyz.m300.app.CarteActivity
import xyz.m300.app.R

internal suspend fun AvisActivity.bridgeResponse(raw: String, idRequete: String) {
        val json = JSONObject(raw)
        // A missing or empty "corps_b64" becomes an empty byte array instead of a decode failure.
        val corpsSrc = json.optString("corps_b64").takeIf { it.isNotEmpty() }?.let {
            Base64.decode(it, Base64.DEFAULT)
        } ?: ByteArray(0)
        val entetes = json.optJSONObject("entetes")
        // An absent or empty Content-Type is passed to send as null.
        val contentTypePage = entetes?.optString("Content-Type")?.takeIf { it.isNotEmpty() }
        val reponse = withContext<ApiResponse>(Dispatchers.IO) { send(this@bridgeResponse, json, contentTypePage, corpsSrc) }
        val vue = webView
        // quote escapes the id into a valid JavaScript string literal.
        val requeteJson = JSONObject.quote(idRequete)
        // NO_WRAP keeps the Base64 body on one line, so the object can be embedded directly in the
        // script.
        val reponseJson = JSONObject().put("statut", reponse.statusCode).put("entetes", JSONObject().put("Content-Type", reponse.contentType)).put("corps_b64", Base64.encodeToString(reponse.body, Base64.NO_WRAP))
        // Hands the response back to the page's JavaScript bridge
        vue.evaluateJavascript("window.__passerelleReponse(" + requeteJson + ", " + reponseJson + ")", null)
    }

internal suspend fun CarteActivity.deleteCircle(overlay: MapPoint) {
    try {
        // The overlays and marker entry are removed only after the DELETE succeeds; an
        // ApiException leaves them in place and goes to handleError.
        api.performRequest("/cercles/" + overlay.cercle.id, "DELETE", null)
        overlay.circle.remove()
        overlay.marker.remove()
        pointMarkers.remove(overlay.cercle.id)
        refreshLayers()
        // The account info is fetched again after deletion, and the banner is updated from it.
        zoneInfo = api.getMe()
        updateBanner(null)
    } catch (e: ApiException) {
        handleError(e)
    }
}

internal suspend fun CarteActivity.reloadAccount() {
    // Any failure is swallowed, which leaves the previous zoneInfo and banner unchanged.
    runCatching {
        zoneInfo = api.getMe()
        updateBanner(null)
    }
}

internal suspend fun CarteActivity.checkAccountChange(previous: Zone) {
    // A failed fetch gives null and is treated as no change.
    val current = runCatching { api.getMe() }.getOrNull()
    if (current != null) {
        // Reload happens only when status, limit or zoneQuota differs; the toast appears only on a
        // change into "abonne".
        if (current.status != previous.status || current.limit != previous.limit || current.zoneQuota != previous.zoneQuota) {
            // Announce a newly acquired subscription
            if (previous.status != "abonne" && current.status == "abonne") {
                Toast.makeText(this, R.string.zone_pass_titre, Toast.LENGTH_LONG).show()
            }
            reload()
        }
    }
}
