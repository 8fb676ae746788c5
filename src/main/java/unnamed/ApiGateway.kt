/*
 * Routes each request from the embedded web app either to on-device handling or to the backend
 * over HTTP. handleRequest matches the query-stripped path against four regex routes, then a
 * method-and-path table, and forwards anything else unchanged through send. Backend replies pass
 * through requestJson, and the pharmacy profile and replacement records in them are cached in
 * LocalStore. PDF stamping uses the images that cachetImage saved and the per-notice links made
 * when a notice is generated. The send route needs the SMTP host and user in local settings before
 * it calls the backend.
 */
package unnamed

import android.graphics.BitmapFactory
import android.util.Base64
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import xyz.m300.app.AvisActivity
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.crypto.Cipher
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers the embedded web app's API requests: keeps SMTP settings and stamp images on the
 * device, stamps the PDFs, sends the e-mails and forwards everything else to the backend.
 */
class ApiGateway(val activity: AvisActivity) {
    val localStore = LocalStore(activity)
    val apiClient = ApiClient(activity)


    /**
     * Matching uses the path without its query string, but the final fallback forwards rawPath so
     * the backend still receives the query. Each route uses matchEntire, so
     * "/avis-absence/remplacants/5/cachet-signature" reaches only the first route and never the
     * profile route.
     */
    fun handleRequest(method: String, rawPath: String, contentType: String?, body: ByteArray): ApiResponse {
        val path = rawPath.substringBefore('?')
        fun json() = JSONObject(body.toString(Charsets.UTF_8))

        remplacantSignature.matchEntire(path)?.let { match ->
            return cachetImage(method, "remplacant_${match.groupValues[1]}", match.groupValues[2].isNotEmpty(),
                    contentType, body) {
                val (response, remote) = requestJson("GET", "/avis-absence/remplacants/${match.groupValues[1]}", null)
                // The fallback runs after a preview miss, a delete or a save. It returns the
                // replacement record freshly read from the backend and cached, or the backend's
                // error response unchanged.
                if (remote is JSONObject) jsonResponse(200, saveRemplacant(remote)) else response
            }
        }
        // The regex admits only copy kinds 1 and 2, and any backend failure while building turns
        // into a 404.
        pdf.matchEntire(path)?.let { match ->
            return buildPdf(match.groupValues[1].toLong(), match.groupValues[2].toInt())?.let {
                ApiResponse(200, "application/pdf", it)
            } ?: errorResponse(404, "PDF introuvable.")
        }
        sendReports.matchEntire(path)?.let { match ->
            val id = match.groupValues[1].toLong()
            val settings = localStore.settings()
            // Checked before any backend call, so a missing SMTP host or user stops the send
            // without touching the plan.
            if (settings.optString("smtp_hote").isBlank() || settings.optString("smtp_utilisateur").isBlank()) {
                return errorResponse(400, ConfigurationException().message!!)
            }
            val (planResponse, plan) = requestJson("GET", "/avis-absence/$id/plan-envoi", null)
            if (plan !is JSONObject) return planResponse
            // The cache is shared by the official mails and the copies, so each copy kind is built
            // at most once per send.
            val pdfs = linkedMapOf<Int, ByteArray>()
            val results = JSONArray()
            val officiels = plan.getJSONArray("officiels")
            for (index in 0 until officiels.length()) {
                val entry = officiels.getJSONObject(index)
                val numero = entry.getInt("numero")
                // Only "sans_adresse" and "a_envoyer" add an entry to the results, so an entry in
                // any other state is left out of the report.
                when (entry.getString("etat")) {
                    "sans_adresse" -> results.put(JSONObject().put("numero", numero).put("ok", false)
                            .put("erreur", "Aucune adresse destinataire $numero configurée."))
                    "a_envoyer" -> results.put(try {
                        // A mail or PDF failure is caught per entry and recorded with its message,
                        // so one failure does not stop the remaining entries.
                        AvisMail.send(settings, entry.getString("destinataire"), entry.getString("sujet"),
                                entry.getString("corps"),
                                listOf(Attachment(pdfFor(pdfs, this, id, numero), entry.getString("nom_fichier"))))
                        JSONObject().put("numero", numero).put("ok", true)
                    } catch (e: Exception) { JSONObject().put("numero", numero).put("ok", false).put("erreur", e.message) })
                }
            }
            val copies = plan.getJSONObject("copies")
            val copyRecipients = copies.getJSONArray("destinataires")
            for (index in 0 until copyRecipients.length()) {
                // Failures here are swallowed, and the copies add nothing to the results posted to
                // the backend.
                runCatching {
                    AvisMail.send(settings, copyRecipients.getString(index), copies.getString("sujet"),
                            copies.getString("corps"), listOf(
                            Attachment(pdfFor(pdfs, this, id, 1), "avis_absence_ammps_$id.pdf"),
                            Attachment(pdfFor(pdfs, this, id, 2), "avis_absence_conseil_regional_$id.pdf")))
                }
            }
            // The caller gets the backend's reply to the posted results, not the results array
            // itself.
            return callApi("POST", "/avis-absence/$id/statuts",
                    JSONObject().put("resultats", results).toString().toByteArray(Charsets.UTF_8))
        }
        remplacantProfil.matchEntire(path)?.let { match ->
            val response = callApi(method, path, if (method == "DELETE" || method == "GET") null else body)
            val status = response.statusCode
            // The local copy is removed only after the backend accepted the delete, so a failed
            // delete keeps the cached record.
            if (method == "DELETE" && status < 400) localStore.delete("remplacant_${match.groupValues[1]}")
            if (method == "PUT" && status < 400)
                return jsonResponse(200, saveRemplacant(JSONObject(response.body.toString(Charsets.UTF_8))))
            return response
        }

        return when (method to path) {
            "POST" to "/auth/creer-compte" -> {
                val data = json()
                // Account creation is carried out as a profile update with four fields from the
                // form. The fixed token "natif" is returned only when that update succeeds.
                val (response) = requestJson("PUT", "/avis-absence/ma-pharmacie",
                    JSONObject().put("nom", data.optString("nom_pharmacie"))
                        .put("prenom_titulaire", data.optString("prenom_titulaire"))
                        .put("nom_titulaire", data.optString("nom_titulaire"))
                        .put("adresse", data.optString("adresse")))
                if (response.statusCode >= 400) response
                else jsonResponse(200, JSONObject().put("jeton", "natif"))
            }

            "POST" to "/auth/logout" -> jsonResponse(200, JSONObject())
            "GET" to "/demo/statut" -> jsonResponse(200, JSONObject().put("actif", false).put("expire", false))
            "GET" to "/avis-absence/ma-pharmacie" -> getMaPharmacie()
            "PUT" to "/avis-absence/ma-pharmacie" -> {
                // SMTP keys are merged into the stored settings only when at least one is present,
                // and keys absent from the request keep their stored values.
                val data = json()
                if (PHARMACY_KEYS.any { data.has(it) }) {
                    val settings = localStore.settings()
                    PHARMACY_KEYS.forEach { key -> if (data.has(key)) settings.put(key, data.get(key)) }
                    // Settings are stored AES-GCM encrypted as IV followed by ciphertext.
                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    cipher.init(Cipher.ENCRYPT_MODE, LocalStore.secretKey())
                    val iv = cipher.iv
                    val encrypted = cipher.doFinal(settings.toString().toByteArray(Charsets.UTF_8))
                    localStore.prefs.edit().putString("smtp",
                            Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)).apply()
                }
                (PHARMACY_KEYS + CACHET_KEYS).forEach { data.remove(it) }
                val (response, remote) = requestJson("PUT", "/avis-absence/ma-pharmacie", data)
                if (remote !is JSONObject) response else {
                    // The profile returned to the client carries the merged local SMTP settings,
                    // just as a GET does.
                    applyTitulaire(remote)
                    jsonResponse(200, remote)
                }
            }

            "GET" to "/avis-absence/remplacants", "POST" to "/avis-absence/remplacants" -> {
                // A list reply caches every replacement one by one, while a single created object
                // is cached and returned as saved.
                val (response, remote) = requestJson(method, path, if (method == "POST") json() else null)
                when (remote) {
                    is JSONArray -> {
                        (0 until remote.length()).forEach { saveRemplacant(remote.getJSONObject(it)) }
                        jsonResponse(200, remote)
                    }
                    is JSONObject -> jsonResponse(200, saveRemplacant(remote))
                    else -> response
                }
            }

            "GET" to "/avis-absence/ma-pharmacie/cachet-signature-apercu",
            "POST" to "/avis-absence/ma-pharmacie/cachet-signature", "DELETE" to "/avis-absence/ma-pharmacie/cachet-signature" ->
                cachetImage(method, "titulaire", path.endsWith("-apercu"), contentType, body) {
                    getMaPharmacie()
                }

            "POST" to "/avis-absence/ma-pharmacie/tester-email" -> {
                val destination = json().optString("destinataire").trim()
                // Exceptions from the mail send are not caught here, so they leave handleRequest
                // to its caller.
                AvisMail.send(localStore.settings(), destination,
                        "Avis d'absence - Test de configuration email",
                        "Ceci est un message de test envoyé par Pharmacist Tools.\nSi vous recevez ce message, la configuration est correcte.",
                        emptyList())
                jsonResponse(200, JSONObject().put("statut", "ok").put("message", "Email de test envoyé à $destination"))
            }

            "POST" to "/avis-absence/generer" -> {
                if (localStore.load("titulaire") == null) {
                    errorResponse(400, "Le cachet et la signature du titulaire sont obligatoires — ajoutez-les dans l'onglet Titulaire.")
                } else {
                    val data = json()
                    val (response, created) = requestJson("POST", path, data)
                    if (created is JSONObject) {
                        val id = created.getLong("id")
                        // The stamp keys are tied to the new notice id so buildPdf can find them
                        // under "avis_<id>_t" and "avis_<id>_r". A missing remplacant_id makes
                        // optLong return 0, which gives the key "remplacant_0".
                        localStore.link("titulaire", "avis_${id}_t")
                        localStore.link("remplacant_${data.optLong("remplacant_id")}", "avis_${id}_r")
                    }
                    response
                }
            }
            else -> send(method, rawPath, contentType, body.takeIf { it.isNotEmpty() })
        }
    }

    /**
     * Preview is tested before the method, so a preview path returns the stored PNG whatever the
     * method is. A DELETE or a successful POST then ends with the caller's fallback, and any other
     * method goes straight to it.
     */
    fun cachetImage(method: String, key: String, preview: Boolean, contentType: String?,
                    body: ByteArray, fallback: () -> ApiResponse): ApiResponse { return when {
        preview -> localStore.load(key)?.let { ApiResponse(200, "image/png", it.file.readBytes()) }
                ?: errorResponse(404, "Aucune image enregistrée.")
        method == "DELETE" -> {
            localStore.delete(key)
            fallback()
        }
        method == "POST" -> {
            // Without a content type the field map is empty, so the request fails with "Image
            // absente.".
            val fields = contentType?.let { parseMultipart(body, it) } ?: emptyMap()
            val image = fields["fichier"] ?: return errorResponse(400, "Image absente.")
            try {
                // Store the requested size and shape locally so the PDF can draw it.
                localStore.saveImage(key, image, parseSizeCm("largeur_cm", fields), parseSizeCm("hauteur_cm", fields),
                        fields["forme"]?.toString(Charsets.UTF_8) ?: "rond")
            } catch (e: IllegalArgumentException) {
                return errorResponse(400, "Image invalide : ${e.message}")
            }
            fallback()
        }
        else -> fallback()
    } }

    /**
     * Fetches the notice template for one copy kind and stamps it with the images linked to that
     * notice. It returns null when the backend answers 400 or above, and the template unchanged
     * when no stamp is linked.
     */
    fun buildPdf(id: Long, copyKind: Int): ByteArray? {
        val template = callApi("GET", "/avis-absence/$id/pdf/$copyKind", null)
        if (template.statusCode >= 400) return null
        val stamps = listOf(localStore.load("avis_${id}_t") to AvisMail.titulairePosition,
                localStore.load("avis_${id}_r") to AvisMail.remplacantPosition).filter { it.first != null }
        if (stamps.isEmpty()) return template.body

        // Draw each stored stamp centred on its position on every page.
        PDFBoxResourceLoader.init(activity.applicationContext)
        PDDocument.load(template.body).use { document ->
            document.pages.forEach { page ->
                PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true).use { content ->
                    stamps.forEach { (stamp, position) ->
                        val bitmap = BitmapFactory.decodeFile(stamp!!.file.path) ?: return@forEach
                        // This factor turns centimetres into drawing units, so 4.0 cm gives about
                        // 113.39. Shapes in roundShapes reuse the width as the height and ignore
                        // heightCm.
                        val side = stamp.widthCm.toFloat() * 28.346457f
                        val height = if (AvisMail.roundShapes.contains(stamp.shape)) side
                        else stamp.heightCm.toFloat() * 28.346457f
                        // Subtracting half the size centres the image on its position: at (300,
                        // 100) a 4 cm round stamp gets its corner at about (243.3, 43.3).
                        content.drawImage(LosslessFactory.createFromImage(document, bitmap),
                                position.first.toFloat() - side / 2, position.second.toFloat() - height / 2, side, height)
                    }
                }
            }
            ByteArrayOutputStream().use {
                document.save(it)
                // The bytes are taken inside both use blocks, before the stream and the document
                // are closed.
                return it.toByteArray()
            }
        }
    }

    /**
     * ISO-8859-1 maps each byte to one char and back, so binary image data survives the string
     * split unchanged.
     */
    private fun parseMultipart(body: ByteArray, contentType: String): Map<String, ByteArray> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return emptyMap()
        val raw = body.toString(Charsets.ISO_8859_1)
        val result = linkedMapOf<String, ByteArray>()
        // Pieces without a blank line after their headers, such as the preamble or the closing
        // "--", are skipped. A part's own trailing CRLF before the next boundary is removed.
        raw.split("--$boundary").forEach { part ->
            val gap = part.indexOf("\r\n\r\n")
            if (gap < 0) return@forEach
            // The part name comes from name="..." in the header block, so a part named "fichier"
            // lands under the key "fichier".
            val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, gap))?.groupValues?.get(1)
                ?: return@forEach
            result[name] = part.substring(gap + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return result
    }

    fun getMaPharmacie(): ApiResponse {
        val (response, remote) = requestJson("GET", "/avis-absence/ma-pharmacie", null)
        return if (remote is JSONObject) {
            applyTitulaire(remote)
            jsonResponse(200, remote)
        } else response
    }

    /**
     * Missing SMTP keys are filled for the client: port 587, security "TLS", and JSON null for the
     * rest. The current replacement, when present, is cached as well.
     */
    fun applyTitulaire(remote: JSONObject) {
        localStore.save("titulaire", remote)
        val settings = localStore.settings()
        PHARMACY_KEYS.forEach { key ->
            remote.put(key, settings.opt(key) ?: when (key) {
                "smtp_port" -> 587
                "smtp_securite" -> "TLS"
                else -> JSONObject.NULL
            })
        }
        remote.optJSONObject("remplacant_actuel")?.let(::saveRemplacant)
    }

    /**
     * Records are keyed by id, and a record without an id is stored as "remplacant_0".
     */
    fun saveRemplacant(item: JSONObject) =
        localStore.save("remplacant_${item.optLong("id")}", item)

    fun callApi(method: String, path: String, body: ByteArray?): ApiResponse =
        send(method, path, null, body)

    /**
     * The parsed value is null for any status of 400 or above or for unparsable text. Text
     * starting with "[" after leading whitespace is parsed as an array, anything else as an
     * object.
     */
    fun requestJson(method: String, path: String, data: JSONObject?): Pair<ApiResponse, Any?> {
        val response = callApi(method, path, data?.toString()?.toByteArray(Charsets.UTF_8))
        val text = response.body.toString(Charsets.UTF_8)
        val remote = if (response.statusCode >= 400) null else runCatching {
            if (text.trimStart().startsWith("[")) JSONArray(text) else JSONObject(text)
        }.getOrNull()
        return response to remote
    }

    /**
     * When the token is present it is sent as "Token <value>". A body without a content type is
     * labelled application/json.
     */
    fun send(method: String, path: String, contentType: String?, body: ByteArray?): ApiResponse {
        val connection = URL(ZoneDefaults.API + path).openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = method
            connection.connectTimeout = 15000
            connection.readTimeout = 60000
            apiClient.getToken()?.let { connection.setRequestProperty("Authorization", "Token $it") }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType ?: "application/json")
                connection.outputStream.use { it.write(body) }
            }
            val status = connection.responseCode
            // On errors the error stream may be null, and then the body is empty rather than
            // missing.
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            ApiResponse(status, connection.contentType ?: "application/json", stream?.use { it.readBytes() } ?: ByteArray(0))
        } catch (e: IOException) {
            errorResponse(503, "Pas de connexion au serveur. Vérifiez Internet.")
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /**
         * These settings stay on the device: they are merged into profile replies and never
         * forwarded to the backend.
         */
        val PHARMACY_KEYS = listOf("email_expediteur", "smtp_hote", "smtp_port", "smtp_utilisateur",
                "smtp_mot_de_passe", "smtp_securite")
        val CACHET_KEYS = listOf("cachet_signature_path", "cachet_largeur_cm", "cachet_hauteur_cm", "cachet_forme")
        /**
         * Missing, non-numeric or out-of-range sizes fall back to 4.0, so "2.5" gives 2.5 while
         * "35" and "abc" both give 4.0.
         */
        fun parseSizeCm(key: String, fields: Map<String, ByteArray>) =
            fields[key]?.toString(Charsets.UTF_8)?.toDoubleOrNull()
                ?.takeIf { it in 0.1..30.0 } ?: 4.0

        /**
         * A failed build throws IOException, so it is reported per official mail or swallowed for
         * copies, instead of sending a mail without its PDF.
         */
        fun pdfFor(cache: LinkedHashMap<Int, ByteArray>, gateway: ApiGateway, id: Long, copyKind: Int): ByteArray =
            cache.getOrPut(copyKind) {
                gateway.buildPdf(id, copyKind) ?: throw IOException("PDF introuvable — régénérez l'avis.")
            }

        private val remplacantSignature = Regex("/avis-absence/remplacants/(\\d+)/cachet-signature(-apercu)?")
        private val pdf = Regex("/avis-absence/(\\d+)/pdf/([12])")
        private val sendReports = Regex("/avis-absence/(\\d+)/envoyer")
        private val remplacantProfil = Regex("/avis-absence/remplacants/(\\d+)")

        fun jsonResponse(status: Int, data: Any) =
            ApiResponse(status, "application/json", data.toString().toByteArray(Charsets.UTF_8))

        fun errorResponse(status: Int, detail: String) =
            jsonResponse(status, JSONObject().put("detail", detail))
    }
}
