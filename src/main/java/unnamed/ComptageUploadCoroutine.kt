/*
 * upload sends a multipart/form-data POST to /comptages with a "mode" field and a JPEG "photo"
 * part, then parses the reply as JSON. HTTP statuses of 400 or more and I/O failures become
 * ApiException. send passes a request described by a JSON object to activity.bridge.handleRequest
 * and turns any exception into a 500 response.
 */
package unnamed

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import xyz.m300.app.AvisActivity

internal suspend fun upload(source: ApiClient, mode: String, photoBytes: ByteArray): JSONObject {
    // The nanoTime suffix makes the boundary differ between calls.
    val boundary = "----PharmacistTools${System.nanoTime()}"
    val connection = URL(ZoneDefaults.API + "/comptages")
        .openConnection() as HttpURLConnection
    try {
        connection.requestMethod = "POST"
        connection.connectTimeout = 15_000
        connection.readTimeout = 60_000
        connection.doOutput = true
        // The Authorization header is sent only when getToken returns a token.
        source.getToken()?.let { connection.setRequestProperty("Authorization", "Token $it") }
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        connection.outputStream.use { output ->
            output.write(
                "--$boundary\r\nContent-Disposition: form-data; name=\"mode\"\r\n\r\n$mode\r\n".toByteArray(),
            )
            output.write(
                ("--$boundary\r\nContent-Disposition: form-data; name=\"photo\"; " +
                    "filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").toByteArray(),
            )
            output.write(photoBytes)
            // The trailing "--" closes the multipart body.
            output.write("\r\n--$boundary--\r\n".toByteArray())
        }
        val status = connection.responseCode
        // errorStream can be null, and orEmpty then yields an empty body.
        val body = (if (status < 400) connection.inputStream else connection.errorStream)
            ?.bufferedReader()?.use { it.readText() }.orEmpty()
        if (status >= 400) {
            // An empty or non-JSON body gives null here, so the fallback below applies, for
            // example "Erreur du serveur (502)." for status 502.
            val serverMessage = runCatching { JSONObject(body).optString("erreur") }.getOrNull()
            throw ApiException(status, serverMessage.takeUnless(String?::isNullOrBlank) ?: "Erreur du serveur ($status).", null)
        }
        return JSONObject(body)
    } catch (exception: IOException) {
        // Connection failures get status 0 and a fixed message.
        throw ApiException(0, "Pas de connexion au serveur. Vérifiez Internet.", null)
    } finally {
        // The connection is released on every path.
        connection.disconnect()
    }
}

internal suspend fun send(activity: AvisActivity, source: JSONObject, mode: String?, photoBytes: ByteArray): ApiResponse {
    return try {
        // A missing "methode" defaults to GET, and a missing "chemin" becomes an empty string.
        activity.bridge.handleRequest(source.optString("methode", "GET"), source.optString("chemin"), mode, photoBytes)
    } catch (exception: Exception) {
        // An exception without a message yields "Erreur inattendue."
        ApiGateway.errorResponse(500, exception.message ?: "Erreur inattendue.")
    }
}
