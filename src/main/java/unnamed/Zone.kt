/*
 * Turns the account JSON into a Zone. Absent or null fields become Kotlin null for nullable
 * properties and defaults for the others.
 */
package unnamed

import org.json.JSONObject

/** Compte de l'utilisateur (GET /moi) : statut, échéances, limites et zone de travail attribuée. */
class Zone(
    @JvmField val name: String?,
    @JvmField val status: String?,
    @JvmField val subscriptionEnd: String?,
    @JvmField val demoEnd: String?,
    @JvmField val limit: Int?,
    @JvmField val count: Int,
    @JvmField val zoneQuota: Int?,
    @JvmField val comptageEnabled: Boolean,
    @JvmField val zonePassRequired: Boolean?,
    @JvmField val zone: ZoneAttribuee?,
) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): Zone {
            // optJSONObject returns null when "zone" is absent or null, which leaves zone null. A
            // zone object without centre_lat or centre_lng throws JSONException, while a missing
            // rayon_m becomes 0.0.
            val zone = json.optJSONObject("zone")?.let {
                ZoneAttribuee(Coordonnee(it.getDouble("centre_lat"), it.getDouble("centre_lng")), it.optDouble("rayon_m", 0.0))
            }
            // isNull is true for an absent key as well as for JSON null, so {} gives name null
            // rather than optString's empty string. The fields nb_cercles and comptage_actif fall
            // back to 0 and false.
            return Zone(
                json.optString("nom").takeIf { !json.isNull("nom") },
                json.optString("statut").takeIf { !json.isNull("statut") },
                json.optString("fin_abonnement").takeIf { !json.isNull("fin_abonnement") },
                json.optString("fin_demo").takeIf { !json.isNull("fin_demo") },
                if (json.isNull("limite_cercles")) null else json.optInt("limite_cercles"),
                json.optInt("nb_cercles"),
                if (json.isNull("quota_zone")) null else json.optInt("quota_zone"),
                json.optBoolean("comptage_actif"),
                if (json.isNull("pass_zone_requis")) null else json.optBoolean("pass_zone_requis"),
                zone,
            )
        }
    }
}

/** Zone de travail attribuée au compte : centre et rayon en mètres. */
class ZoneAttribuee(@JvmField val center: Coordonnee, @JvmField val radiusM: Double)
