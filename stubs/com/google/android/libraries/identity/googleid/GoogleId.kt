// Stands in for Google sign-in (Credential Manager / Google ID): the googleid members the app calls.
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption

/** Asks for the device's Google account, for the given web client id (the token's audience). */
class GetSignInWithGoogleOption private constructor(val serverClientId: String) : CredentialOption() {
    class Builder(private val serverClientId: String) {
        fun build(): GetSignInWithGoogleOption = GetSignInWithGoogleOption(serverClientId)
    }
}

/** The Google ID token carried in a credential's data. */
class GoogleIdTokenCredential private constructor(val idToken: String) {
    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        internal const val BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"

        @JvmStatic fun createFrom(data: Bundle): GoogleIdTokenCredential =
            GoogleIdTokenCredential(data.getString(BUNDLE_KEY_ID_TOKEN)
                ?: throw IllegalArgumentException("Aucun jeton Google dans la réponse."))
    }
}
