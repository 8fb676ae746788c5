// Stands in for Google sign-in (Credential Manager / Google ID): androidx.credentials, the members the app calls.
package androidx.credentials

import android.content.Context
import android.os.Bundle
import android.util.Base64
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject

/**
 * Answers a sign-in request as the device's Google account would: an ID token (unsigned JWT) for that
 * account, or the sheet closed by the user, or a Google error. Which one, and the account, are settings:
 * static fields, or the system properties google.compte.nom, google.compte.email, google.issue.
 */
class CredentialManager private constructor() {

    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        when (outcome) {
            "annule" -> throw GetCredentialCancellationException("Connexion annulée par l'utilisateur.")
            "erreur" -> throw GetCredentialException(GetCredentialException.TYPE_UNKNOWN, errorMessage)
        }
        val option = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().firstOrNull()
            ?: throw GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "Aucun fournisseur pour cette demande.")
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        val header = Base64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray(), flags)
        val payload = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", option.serverClientId)
            .put("sub", accountEmail)
            .put("email", accountEmail)
            .put("name", accountName)
            .put("exp", System.currentTimeMillis() / 1000 + 3600)
        val idToken = header + "." + Base64.encodeToString(payload.toString().toByteArray(), flags) + "."
        val data = Bundle()
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, idToken)
        return GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))
    }

    companion object {
        /** The Google account on the device. */
        @JvmField var accountName: String = System.getProperty("google.compte.nom", "Compte Test")
        @JvmField var accountEmail: String = System.getProperty("google.compte.email", "compte.test@example.com")
        /** What the sign-in sheet answers: "ok" (signed in), "annule" (closed), "erreur" (Google error). */
        @JvmField var outcome: String = System.getProperty("google.issue", "ok")
        @JvmField var errorMessage: String = "Service Google indisponible."

        @JvmStatic fun create(context: Context): CredentialManager = CredentialManager()
    }
}

abstract class CredentialOption

class GetCredentialRequest(val credentialOptions: List<CredentialOption>)

class GetCredentialResponse(val credential: Credential)

abstract class Credential(val type: String, val data: Bundle)

open class CustomCredential(type: String, data: Bundle) : Credential(type, data)
