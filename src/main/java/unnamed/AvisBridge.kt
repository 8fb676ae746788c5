package unnamed

import android.webkit.JavascriptInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import xyz.m300.app.AvisActivity

/*
 * Pont JavaScript de l'écran « Avis d'absence », enregistré sous le nom "AvisAbsenceAndroid".
 *
 * Côté page (assets/avis/) :
 *   AvisAbsenceAndroid.envoyer(idRequete, JSON.stringify({
 *       methode: "GET" | "POST" | "PUT" | "DELETE",      // "GET" si absent
 *       chemin: "/avis-absence/ma-pharmacie",              // chemin de l'API, requête (?…) comprise
 *       entetes: { "Content-Type": "application/json" },   // facultatif
 *       corps_b64: "<corps en Base64>"                     // facultatif (vide = pas de corps)
 *   }));
 * La réponse revient par window.__passerelleReponse(idRequete,
 *       { statut: 200, entetes: { "Content-Type": "..." }, corps_b64: "<Base64>" }).
 */
class AvisBridge(private val activity: AvisActivity) {

    // Appelé par la page sur un fil du WebView : la requête est traitée sur la portée de l'écran.
    @JavascriptInterface
    fun envoyer(idRequete: String, requeteJson: String) {
        activity.lifecycleScope.launch { activity.bridgeResponse(requeteJson, idRequete) }
    }
}
