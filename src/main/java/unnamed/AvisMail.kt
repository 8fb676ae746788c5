package unnamed

import java.util.Date
import java.util.Properties
import javax.activation.DataHandler
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.util.ByteArrayDataSource
import org.json.JSONObject

/**
 * Envoi des e-mails des avis par SMTP (JavaMail), avec les réglages gardés sur l'appareil, et
 * emplacement des cachets sur les copies PDF.
 */
object AvisMail {
    /** Centre du cachet du titulaire sur une page A4 (595 × 842 pt), en points PDF depuis le bas à gauche. */
    val titulairePosition: Pair<Number, Number> = 150 to 200
    /** Centre du cachet du remplaçant, à droite de celui du titulaire. */
    val remplacantPosition: Pair<Number, Number> = 445 to 200
    /** Formes dessinées dans un carré (la largeur sert aussi de hauteur). */
    val roundShapes: Collection<String> = setOf("rond")

    /**
     * Envoie un message texte avec ses pièces jointes. Lève ConfigurationException sans serveur ni
     * utilisateur, MessagingException si l'envoi échoue.
     */
    fun send(settings: JSONObject, to: String, subject: String, body: String, attachments: List<Attachment>) {
        val host = text(settings, "smtp_hote")
        val user = text(settings, "smtp_utilisateur")
        if (host.isEmpty() || user.isEmpty()) throw ConfigurationException()
        val password = text(settings, "smtp_mot_de_passe")
        val port = text(settings, "smtp_port").toIntOrNull() ?: 587
        val properties = Properties().apply {
            put("mail.smtp.host", host)
            put("mail.smtp.port", port.toString())
            put("mail.smtp.auth", password.isNotEmpty().toString())
            put("mail.smtp.connectiontimeout", "15000")
            put("mail.smtp.timeout", "60000")
            put("mail.smtp.writetimeout", "60000")
            // "TLS" : STARTTLS sur le port ordinaire ; "SSL" : connexion chiffrée dès le départ.
            when (text(settings, "smtp_securite").ifEmpty { "TLS" }.uppercase()) {
                "TLS", "STARTTLS" -> put("mail.smtp.starttls.enable", "true")
                "SSL" -> put("mail.smtp.ssl.enable", "true")
            }
        }
        try {
            val message = MimeMessage(Session.getInstance(properties))
            message.setFrom(InternetAddress(text(settings, "email_expediteur").ifEmpty { user }))
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to.trim()))
            message.setSubject(subject, "UTF-8")
            message.sentDate = Date()
            if (attachments.isEmpty()) {
                message.setText(body, "UTF-8")
            } else {
                val parts = MimeMultipart()
                parts.addBodyPart(MimeBodyPart().apply { setText(body, "UTF-8") })
                attachments.forEach { attachment ->
                    parts.addBodyPart(MimeBodyPart().apply {
                        dataHandler = DataHandler(ByteArrayDataSource(attachment.bytes,
                                if (attachment.fileName.endsWith(".pdf", true)) "application/pdf" else "application/octet-stream"))
                        fileName = attachment.fileName
                    })
                }
                message.setContent(parts)
            }
            if (password.isNotEmpty()) Transport.send(message, user, password) else Transport.send(message)
        } catch (e: MessagingException) {
            // Les causes imbriquées (connexion, authentification…) forment un seul message lisible.
            val causes = generateSequence<Exception>(e) { (it as? MessagingException)?.nextException }
                .mapNotNull { it.message?.substringBefore(";\n")?.takeIf(String::isNotBlank) }.distinct()
            throw MessagingException("Échec de l'envoi à $to : " + causes.joinToString(" : "), e)
        }
    }

    private fun text(settings: JSONObject, key: String): String =
        settings.opt(key)?.takeUnless { it == JSONObject.NULL }?.toString()?.trim().orEmpty()
}
