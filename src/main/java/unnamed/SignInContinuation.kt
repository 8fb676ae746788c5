/*
 * Runs Google sign-in for ConnexionActivity through CredentialManager and hands the ID token and
 * device id to authManager.loginWithGoogle. On success it opens AccueilActivity. Every failure
 * path clears the loading state: cancellation does so silently, other errors are shown in
 * messageView, and the API code "cgu_requises" is mapped to its own string.
 */
package unnamed

import android.content.Intent
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import xyz.m300.app.AccueilActivity
import xyz.m300.app.ConnexionActivity
import xyz.m300.app.R

suspend fun ConnexionActivity.signIn() {
    try {
        val googleIdOption = GetSignInWithGoogleOption.Builder("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build()
        val request = GetCredentialRequest(listOf(googleIdOption))
        // getCredential suspends while the system sheet is shown and throws on cancellation or
        // failure; the catches below sort these by type.
        val result = CredentialManager.create(this).getCredential(this, request)
        val credential = result.credential
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
            authManager.loginWithGoogle(googleCredential.idToken, ConnexionActivity.getDeviceId(this))
            // Connexion OK : accueil.
            startActivity(Intent(this, AccueilActivity::class.java))
            // finish removes the sign-in screen, so Back does not return to it.
            finish()
        } else {
            // Caught by the generic handler below, which shows this message in messageView.
            throw IllegalStateException("Réponse Google inattendue.")
        }
    } catch (e: GetCredentialCancellationException) {
        setLoading(false) // l'utilisateur a fermé la feuille Google : silence
    } catch (e: GetCredentialException) {
        // Reached only for credential errors other than cancellation, because
        // GetCredentialCancellationException is a subclass and is caught first.
        setLoading(false)
        messageView.text = getString(R.string.erreur_google, e.message ?: e.type)
    } catch (e: ApiException) {
        setLoading(false)
        messageView.text = if (e.code == "cgu_requises")
            getString(R.string.cgu_nouvelle_version) else e.message
    } catch (e: Exception) {
        setLoading(false)
        messageView.text = e.message ?: e.toString()
    }
}
