package unnamed

/** Erreur renvoyée par le serveur : statut HTTP (0 sans connexion), message et code éventuel. */
class ApiException(val httpStatus: Int, message: String, val code: String? = null) : Exception(message)
