/*
 * Talks to a JSON HTTP API for the app. The API methods build a JSONObject body where needed and
 * pass a path and verb to performRequest. They parse the reply into Zone, Cercle or ZoneInterdite
 * values, or leave it as raw JSONObjects. The bearer token lives in the private "session"
 * preferences: loginWithGoogle stores it, logout and deleteAccount remove it, and request reads it
 * on every call. request runs the HTTP exchange on the IO dispatcher and turns any status outside
 * 200..299 into an ApiException.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/** Client de l'API : session (jeton), compte, cercles, comptages et zones. */
class ApiClient(context: Context) {
    /**
     * Only the "jeton" key is used here, and MODE_PRIVATE limits the file to this app.
     */
    val prefs: SharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    suspend fun loginWithGoogle(idToken: String, deviceId: String): Zone {
        val body = JSONObject()
            .put("id_token", idToken)
            .put("appareil_id", deviceId)
            .put("cgu_version", "2026-10-01")
        val raw = performRequest("/connexion/google", "POST", body)
        val json = JSONObject(raw)
        // The token is saved before the account is parsed, so a malformed "compte" object throws
        // only after the session already exists.
        saveToken(json.getString("jeton"))
        return Zone.fromJson(json.getJSONObject("compte"))
    }

    suspend fun getMe(): Zone {
        return Zone.fromJson(JSONObject(performRequest("/moi", "GET", null)))
    }

    suspend fun getZone(latitude: Double, longitude: Double): Zone {
        val body = JSONObject().put("latitude", latitude).put("longitude", longitude)
        return Zone.fromJson(JSONObject(performRequest("/zone", "POST", body)))
    }

    suspend fun confirmerZone(latitude: Double, longitude: Double): Zone {
        val body = JSONObject().put("latitude", latitude).put("longitude", longitude)
        return Zone.fromJson(JSONObject(performRequest("/zone/confirmer", "POST", body)))
    }

    suspend fun logout() {
        // La session locale est effacée même si l'appel au serveur échoue.
        runCatching { performRequest("/deconnexion", "POST", null) }
        saveToken(null)
    }

    suspend fun getZonesInterdites(): List<ZoneInterdite> {
        val array = JSONArray(performRequest("/zones-interdites", "GET", null))
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            // Any forme other than "cercle", including a missing key, is read as a point list, so
            // "points" must then exist or getJSONArray throws.
            if (json.optString("forme") != "cercle") {
                // Zone décrite par une liste de points.
                val points = json.getJSONArray("points")
                val nom = json.optString("nom")
                val coordonnees = (0 until points.length()).map { j ->
                    val point = points.getJSONArray(j)
                    // Each point is a two-element array read by position, e.g. [48.85, 2.35]
                    // becomes Coordonnee(48.85, 2.35).
                    Coordonnee(point.getDouble(0), point.getDouble(1))
                }
                // Point-list zones carry no centre or radius, while circle zones below carry an
                // empty point list, so the two shapes differ by which fields are null or empty.
                ZoneInterdite(nom, null, null, coordonnees)
            } else {
                val nom = json.optString("nom")
                val centre = Coordonnee(json.getDouble("centre_lat"), json.getDouble("centre_lng"))
                ZoneInterdite(nom, centre, json.getDouble("rayon_m"), emptyList())
            }
        }
    }

    suspend fun createCercle(
        type: String,
        latitude: Double,
        longitude: Double,
        precisionM: Double?,
        nom: String,
    ): Cercle {
        val body = JSONObject()
            .put("type", type)
            .put("latitude", latitude)
            .put("longitude", longitude)
            .put("precision_m", precisionM ?: JSONObject.NULL)
            .put("nom", nom)
        return Cercle.fromJson(JSONObject(performRequest("/cercles", "POST", body)))
    }

    suspend fun updateCercle(cercleId: Long, body: JSONObject): Cercle {
        return Cercle.fromJson(JSONObject(performRequest("/cercles/$cercleId", "PATCH", body)))
    }

    suspend fun getComptages(): List<JSONObject> {
        val array = JSONArray(performRequest("/comptages", "GET", null))
        return (0 until array.length()).map { i -> array.getJSONObject(i) }
    }

    /**
     * Returns the reply unparsed, as getComptages does for each list entry.
     */
    suspend fun getComptage(id: Long): JSONObject = JSONObject(performRequest("/comptages/$id", "GET", null))

    suspend fun getCercles(): List<Cercle> {
        val array = JSONArray(performRequest("/cercles", "GET", null))
        return (0 until array.length()).map { i -> Cercle.fromJson(array.getJSONObject(i)) }
    }

    suspend fun deleteAccount() {
        // The token is cleared only after the DELETE returns; if that call throws, the local
        // session stays.
        performRequest("/moi", "DELETE", null)
        saveToken(null)
    }

    /**
     * Runs on Dispatchers.IO so the blocking connection does not hold the caller's thread; the URL
     * is ZoneDefaults.API with path appended as is.
     */
    suspend fun request(method: String, path: String, body: JSONObject?): String =
        withContext(Dispatchers.IO) {
            val conn = (URL(ZoneDefaults.API + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                setRequestProperty("Accept", "application/json")
                // With no saved token the header is left out and the call goes out without
                // authorization.
                getToken()?.let { setRequestProperty("Authorization", "Bearer $it") }
                // Set before the body is written, since writing it opens the connection.
                connectTimeout = 10000
                // Like connectTimeout, this is in milliseconds, so 10000 allows ten seconds of
                // waiting for data.
                readTimeout = 10000
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    // use closes the writer and its stream, which finishes the body before
                    // responseCode is read.
                    OutputStreamWriter(outputStream).use { it.write(body.toString()) }
                }
            }
            try {
                // Reading responseCode sends the request if it has not gone yet and waits for the
                // status line.
                val status = conn.responseCode
                // errorStream can be null, so the ?. calls and orEmpty below turn a missing body
                // into empty text.
                val stream = if (status in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                if (status !in 200..299) {
                    // The message is the "erreur" field when the body is JSON holding it, else the
                    // raw text; e.g. a 404 with {"erreur":"introuvable"} throws ApiException(404,
                    // "introuvable"), while an HTML page passes through whole.
                    val err = try { JSONObject(text).optString("erreur", text) } catch (e: Exception) { text }
                    throw ApiException(status, err)
                }
                text
            } finally {
                // Runs both on success and when an exception is thrown, so the connection is
                // released either way.
                conn.disconnect()
            }
        }

    fun getToken(): String? = prefs.getString("jeton", null)

    fun saveToken(token: String?) {
        // Kotlin's apply sets up the editor and Editor.apply() then writes it asynchronously; a
        // null token removes the key rather than storing null.
        prefs.edit().apply {
            if (token == null) remove("jeton") else putString("jeton", token)
        }.apply()
    }
}
