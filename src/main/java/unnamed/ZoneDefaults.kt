package unnamed

/** Réglages du serveur : l'adresse de base de l'API, modifiable pour viser un autre serveur. */
object ZoneDefaults {
    @JvmField
    var API: String = System.getProperty("m300.api", "http://localhost:8300/api")
}
