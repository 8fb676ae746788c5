package unnamed

/** Point géographique en degrés. */
class Coordonnee(@JvmField val latitude: Double, @JvmField val longitude: Double)

/** Zone interdite : un cercle (centre et rayon en mètres) ou un polygone (points). */
class ZoneInterdite(
    @JvmField val nom: String,
    @JvmField val centre: Coordonnee?,
    @JvmField val rayonM: Double?,
    @JvmField val points: List<Coordonnee>,
)
