/*
 * Starts the backend server and picks ConnexionActivity as the first screen. When the system
 * property m300.depart is "accueil", it opens a session first and picks AccueilActivity instead.
 * It then builds that activity under Robolectric and prints its visible text. If that screen
 * started another activity, that one is built from the same intent and printed as well. The server
 * is stopped whatever happens.
 */
package xyz.m300.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.ApiClient

/** The start command's host (build/start.sh): runs the app under Robolectric and prints what each screen shows. */
@RunWith(RobolectricTestRunner::class)
class Lancement {

    @Test
    fun demarrer() {
        val server = TestSupport.startBackend()
        println("Serveur (stand-in) : " + server.url())
        try {
            var depart: Class<out Activity> = ConnexionActivity::class.java
            // Any other value, an unset property included, keeps ConnexionActivity as the first
            // screen.
            if (System.getProperty("m300.depart") == "accueil") {
                println("Départ derrière le contrôle d'intégrité : session ouverte par les stand-ins de connexion Google et du serveur.")
                val app = RuntimeEnvironment.getApplication()
                // runBlocking lets the suspend getCredential run on the test thread; the ID token
                // it returns then goes to ApiClient.loginWithGoogle.
                runBlocking {
                    val option = GetSignInWithGoogleOption.Builder("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build()
                    val reponse = CredentialManager.create(app).getCredential(app, GetCredentialRequest(listOf(option)))
                    ApiClient(app).loginWithGoogle(GoogleIdTokenCredential.createFrom(reponse.credential.data).idToken, "lancement")
                }
                depart = AccueilActivity::class.java
            }
            val ecran = Robolectric.buildActivity(depart).setup().get()
            afficher(ecran)
            // Only one step is followed: the first activity the screen started, if there is one.
            shadowOf(ecran).nextStartedActivity?.let { suivant ->
                println("→ ouvre " + suivant.component!!.shortClassName)
                val classe = Class.forName(suivant.component!!.className).asSubclass(Activity::class.java)
                // Passing the started intent to buildActivity gives the next screen its extras.
                afficher(Robolectric.buildActivity(classe, suivant).setup().get())
            }
        } finally {
            server.stop()
        }
    }

    private fun afficher(ecran: Activity) {
        // Each await({ true }) idles the main looper once for 20 ms and returns at once. Three
        // rounds therefore give posted work 60 ms of looper time and about 900 ms of real time
        // before anything is printed.
        repeat(3) { TestSupport.await { true }; Thread.sleep(300) }
        println("=== " + ecran.javaClass.simpleName + if (ecran.isFinishing) " (fermé)" else "")
        ShadowToast.getTextOfLatestToast()?.let { println("  [toast] $it") }
        if (!ecran.isFinishing) vue(ecran.window.decorView)
    }

    private fun vue(v: View) {
        // A view that is not visible is skipped with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) {
            println("  " + v.javaClass.simpleName + (if (v.isEnabled) "" else " (désactivé)") + " : " + v.text)
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) vue(v.getChildAt(i))
    }
}
