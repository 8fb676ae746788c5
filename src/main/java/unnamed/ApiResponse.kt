package unnamed

/** Réponse HTTP rendue à la page des avis : statut, type de contenu et corps brut. */
class ApiResponse(val statusCode: Int, val contentType: String, val body: ByteArray)
