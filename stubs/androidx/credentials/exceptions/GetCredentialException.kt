// Stands in for Google sign-in (Credential Manager / Google ID): the androidx.credentials exceptions the app catches.
package androidx.credentials.exceptions

open class GetCredentialException(val type: String, message: CharSequence?) : Exception(message?.toString()) {
    companion object {
        const val TYPE_UNKNOWN = "android.credentials.GetCredentialException.TYPE_UNKNOWN"
        const val TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL"
    }
}

class GetCredentialCancellationException(message: CharSequence?) :
    GetCredentialException("android.credentials.GetCredentialException.TYPE_USER_CANCELED", message)
