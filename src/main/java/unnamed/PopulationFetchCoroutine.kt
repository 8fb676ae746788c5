/*
 * Fetches population density from the server's /population endpoint, either at a point or with no
 * parameters. It adds the stored token when there is one. The function turns non-200 responses and
 * I/O errors into ApiException and returns the body inflated through InflaterInputStream.
 */
package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.InflaterInputStream

/**
 * Densité de population au point donné (sans point : requête sans paramètres).
 * Retourne les octets décompressés de la réponse.
 */
suspend fun fetchPopulation(lat: Double?, lng: Double?, apiClient: ApiClient): ByteArray {
    // Both coordinates are needed; if either one is null, the request carries no query.
    val query = if (lat != null && lng != null) "?lat=$lat&lng=$lng" else ""
    val connection = URL(ZoneDefaults.API + "/population$query").openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 15000
        connection.readTimeout = 60000
        apiClient.getToken()?.let { connection.setRequestProperty("Authorization", "Token $it") }
        if (connection.responseCode != 200) throw ApiException(
            connection.responseCode,
            "Densité de population indisponible (${connection.responseCode}).",
            null,
        )
        connection.inputStream.use { return InflaterInputStream(it).readBytes() }
    } catch (e: IOException) {
        throw ApiException(0, "Pas de connexion au serveur. Vérifiez Internet.", null)
    } finally {
        // Runs on every path, including the return inside use.
        connection.disconnect()
    }
}
