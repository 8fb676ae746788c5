/*
 * Builds a map circle from a server JSON object. It fails when id, latitude or longitude is
 * missing, and fills the other fields with defaults.
 */
package unnamed

import org.json.JSONObject

/** Cercle posé sur la carte, tel que le serveur le renvoie. */
class Cercle(
    @JvmField val id: Long,
    @JvmField val type: String,
    @JvmField val latitude: Double,
    @JvmField val longitude: Double,
    @JvmField val precisionM: Double?,
    @JvmField val nom: String,
    @JvmField val note: String,
) {
    companion object {
        /**
         * A missing type becomes "existante". A missing or null precision becomes null, and a null
         * note becomes an empty string.
         */
        @JvmStatic
        fun fromJson(json: JSONObject) = Cercle(
            json.getLong("id"),
            json.optString("type", "existante"),
            json.getDouble("latitude"),
            json.getDouble("longitude"),
            if (json.isNull("precision_m")) null else json.getDouble("precision_m"),
            json.optString("nom"),
            if (json.isNull("note")) "" else json.optString("note"),
        )
    }
}
