/*
 * Performs one HTTP call against ZoneDefaults.API plus the given path on the IO dispatcher and
 * returns the response body as text. It sends the stored token and an optional JSON body. Error
 * statuses, and I/O failures such as connect or read timeouts, are turned into ApiException.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal suspend fun ApiClient.performRequest(path: String, method: String, body: JSONObject?): String = withContext(Dispatchers.IO) {
    val connection = URL(ZoneDefaults.API + path).openConnection() as HttpURLConnection
    try {
        connection.requestMethod = method
        connection.connectTimeout = 15000
        connection.readTimeout = 20000
        connection.setRequestProperty("Accept", "application/json")
        // The Authorization header is sent only when getToken returns a non-null token.
        val token = getToken()
        if (token != null) {
            connection.setRequestProperty("Authorization", "Token " + token)
        }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        }
        val statusCode = connection.responseCode
        // Statuses of 400 and above read errorStream, which can be null, so text may be null.
        val stream = if (statusCode < 400) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
        if (statusCode >= 400) {
            // The server reports errors under "erreur" or, failing that, "detail"
            val json = runCatching { JSONObject(text ?: "") }.getOrNull()
            val erreur = json?.opt("erreur") ?: json?.opt("detail")
            val message = when (erreur) {
                is JSONObject -> erreur.optString("erreur", erreur.toString())
                null -> "Erreur du serveur (" + statusCode + ")."
                else -> erreur.toString()
            }
            // A top-level non-empty "code" wins, then a non-empty nested one; otherwise code is
            // null.
            val code = json?.optString("code")?.takeIf { it.isNotEmpty() } ?: (erreur as? JSONObject)?.optString("code")?.takeIf { it.isNotEmpty() }
            // A 401 clears the stored token before the exception is thrown.
            if (statusCode == 401) saveToken(null)
            throw ApiException(statusCode, message, code)
        }
        return@withContext text.orEmpty()
    } catch (e: IOException) {
        // Any IOException is reported with status 0 and no code.
        throw ApiException(0, "Pas de connexion au serveur. V\u00e9rifiez Internet.", null)
    } finally {
        // Runs on every path, so the connection is released even when an exception is thrown.
        connection.disconnect()
    }
}
