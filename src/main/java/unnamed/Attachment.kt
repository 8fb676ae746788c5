package unnamed

/** Pièce jointe d'un e-mail d'avis : contenu et nom du fichier. */
class Attachment(val bytes: ByteArray, val fileName: String)
