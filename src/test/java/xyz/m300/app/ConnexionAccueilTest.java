/*
 * Tests the login screen and the home screen under Robolectric. Under this runner the integrity
 * check fails, so ConnexionActivity closes itself during setup; loginScreen then attaches the
 * screen's layout, ApiClient and listeners by hand so that consent, the links and sign-in can
 * still be exercised. Sign-in outcomes come from the static CredentialManager.outcome field and,
 * for error bodies the started backend does not produce, from a local HttpServer whose status and
 * body the test sets before each attempt. tearDown stops both servers and resets the outcome to ok
 * so the next test starts from a successful sign-in.
 */
package xyz.m300.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.credentials.CredentialManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.ApiClient;
import unnamed.ClickListener;
import unnamed.ConsentListener;
import unnamed.LoginClickListener;
import unnamed.ZoneDefaults;

/** Login (behind the integrity check) and home; then the sign-in and home error paths. */
@RunWith(RobolectricTestRunner.class)
public class ConnexionAccueilTest {
    /**
     * Application context, used to read the session preferences, stored tokens and string
     * resources the screens use.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Created only by startOtherServer and null in tests that never call it, hence the check in
     * tearDown.
     */
    private HttpServer other;
    /** What the test's own server answers for /connexion/google: status and body. */
    private volatile int status;
    /**
     * Both are volatile since the server's handler thread reads them while the test thread changes
     * them between sign-in attempts.
     */
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
        if (other != null) other.stop(0);
        // outcome is static, so it is put back to ok for the next test.
        CredentialManager.outcome = "ok";
    }

    @Test
    public void integrityCheckFailsHereAndClosesTheLoginScreen() {
        ConnexionActivity activity = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        // The failed check finishes the activity with a toast before any layout is set, so the
        // Google button is absent.
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.apk_modifiee), ShadowToast.getTextOfLatestToast());
        assertNull(activity.findViewById(R.id.bouton_google));
    }

    @Test
    public void storedSessionIsCheckedOnlyBehindTheIntegrityCheck() throws Exception {
        TestSupport.signIn(context, "Session Existante");
        // The session the redirect reads is there, but the check comes first: no home, the screen closes.
        assertTrue(new ApiClient(context).getToken() != null);
        ConnexionActivity activity = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        // No activity was started: the stored session did not lead to home.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void consentBoxEnablesLoginAndIsRemembered() throws Exception {
        ConnexionActivity activity = loginScreen();
        CheckBox accord = activity.findViewById(R.id.accord_cgu);
        accord.setChecked(false);
        assertFalse(activity.loginButton.isEnabled());
        // The box was checked in loginScreen, and unchecking it here leaves no cgu value, so
        // unchecking removes the stored consent.
        assertNull(context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("cgu", null));
        accord.setChecked(true);
        assertTrue(activity.loginButton.isEnabled());
        // Checking stores the consented terms version under the cgu key.
        assertEquals("2026-10-01", context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("cgu", null));
        // Without consent, the button does nothing even if clicked.
        accord.setChecked(false);
        // The listener is called directly because a disabled button ignores performClick; the
        // spinner staying hidden shows the listener itself checks the box.
        new LoginClickListener(accord, activity).onClick(activity.loginButton);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void linksOpenTheTermsAndThePrivacyPolicy() throws Exception {
        ConnexionActivity activity = loginScreen();
        activity.findViewById(R.id.lire_cgu).performClick();
        // Each link opens a dialog showing its own text.
        assertDialog(R.string.cgu_texte);
        activity.findViewById(R.id.lire_confidentialite).performClick();
        assertDialog(R.string.confidentialite_texte);
    }

    @Test
    public void googleSignInStoresTheTokenAndOpensHome() throws Exception {
        ConnexionActivity activity = loginScreen();
        activity.loginButton.performClick();
        // While sign-in runs, the button is disabled and the spinner shows.
        assertFalse(activity.loginButton.isEnabled());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Sign-in completes asynchronously, so the test polls until an activity is started.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccueilActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new ApiClient(context).getToken() != null);
    }

    @Test
    public void failuresShowTheirMessageAndReenableTheButton() throws Exception {
        ConnexionActivity activity = loginScreen();
        CredentialManager.outcome = "annule";
        // A cancelled sign-in leaves the message empty.
        assertEquals("", signInFails(activity));
        CredentialManager.outcome = "erreur";
        // A Google error shows erreur_google formatted with the manager's error message.
        assertEquals(context.getString(R.string.erreur_google, CredentialManager.errorMessage), signInFails(activity));

        CredentialManager.outcome = "ok";
        // Later attempts get this server's answers: a 403 with code cgu_requises maps to the
        // new-terms message instead of the server's text, while a 500 shows the server's erreur
        // text as is.
        startOtherServer();
        status = 403;
        body = "{\"erreur\":\"CGU périmées\",\"code\":\"cgu_requises\"}";
        assertEquals(context.getString(R.string.cgu_nouvelle_version), signInFails(activity));
        status = 500;
        body = "{\"erreur\":\"Service en maintenance.\"}";
        assertEquals("Service en maintenance.", signInFails(activity));
        // None of the failed attempts stored a token.
        assertNull(new ApiClient(context).getToken());
    }

    @Test
    public void homeShowsTheAccountAndTheCountingTileOnlyWhenCountingIsOn() throws Exception {
        AccueilActivity home = TestSupport.startSignedIn(AccueilActivity.class, "Pharmacie Dupont");
        // The account name arrives from the backend asynchronously, so the test waits for it.
        TestSupport.await(() -> "Pharmacie Dupont".equals(texte(home, R.id.texte_compte)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tuile_comptage).getVisibility());
        // With counting turned off on the server for that account, a new home screen hides the
        // tile.
        server.setCountingEnabled("Pharmacie_Dupont@example.com", false);
        AccueilActivity again = Robolectric.buildActivity(AccueilActivity.class).setup().get();
        TestSupport.await(() -> "Pharmacie Dupont".equals(texte(again, R.id.texte_compte)));
        assertEquals(View.GONE, again.findViewById(R.id.tuile_comptage).getVisibility());
    }

    @Test
    public void failedAccountLeavesTheViewsAndTheUpdateCheckStillRuns() throws Exception {
        // No session (/moi fails), and the store publishes version 2 (the app is 1).
        server.publishVersion(2);
        // No sign-in here, so the account request fails.
        AccueilActivity home = Robolectric.buildActivity(AccueilActivity.class).setup().get();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        // The failed account call leaves the name empty and the tile hidden, yet the update dialog
        // still appears.
        assertEquals("", texte(home, R.id.texte_compte));
        assertEquals(View.GONE, home.findViewById(R.id.tuile_comptage).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.maj_texte),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button; clicking it starts the store page for the app.
        dialog.findViewById(android.R.id.button1).performClick();
        TestSupport.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=xyz.m300.app", store.getDataString());
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        AccueilActivity home = TestSupport.startSignedIn(AccueilActivity.class, "Tuiles");
        // Tiles and screens are parallel arrays: the tile at index i must open the screen at index
        // i.
        int[] tiles = {R.id.tuile_carte, R.id.tuile_comptage, R.id.tuile_scanner, R.id.tuile_avis};
        Class<?>[] screens = {CarteActivity.class, ComptageActivity.class, ScannerActivity.class, AvisActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * The login screen behind the integrity check: the activity is started (the check closes it), then its
     * later steps run with the app's own pieces: its layout, its session client, its listeners.
     */
    private ConnexionActivity loginScreen() {
        ConnexionActivity activity = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        // Fields are assigned before listeners are attached, since the listeners act on
        // loginButton, progressBar and messageView.
        activity.setContentView(R.layout.activity_connexion);
        activity.authManager = new ApiClient(activity);
        activity.loginButton = activity.findViewById(R.id.bouton_google);
        activity.progressBar = activity.findViewById(R.id.attente);
        activity.messageView = activity.findViewById(R.id.message);
        CheckBox accord = activity.findViewById(R.id.accord_cgu);
        accord.setOnCheckedChangeListener(new ConsentListener(activity, 1));
        activity.findViewById(R.id.lire_cgu).setOnClickListener(new ClickListener(activity, 0));
        activity.findViewById(R.id.lire_confidentialite).setOnClickListener(new ClickListener(activity, 1));
        activity.loginButton.setOnClickListener(new LoginClickListener(accord, activity));
        // Checking last goes through the consent listener, enabling the button and storing
        // consent, so each test starts ready to sign in.
        accord.setChecked(true);
        return activity;
    }

    /** Clicks the login button, waits for the button to come back, and returns the message shown. */
    private static String signInFails(ConnexionActivity activity) throws Exception {
        // A placeholder first, so an empty message after the attempt shows the screen cleared it.
        activity.messageView.setText("?");
        activity.loginButton.performClick();
        // The button coming back enabled marks the end of the attempt.
        TestSupport.await(() -> activity.loginButton.isEnabled());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        return activity.messageView.getText().toString();
    }

    /** A server of the test's own, for answers the backend stand-in never gives. */
    private void startOtherServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back after start to build the API
        // address.
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path under /api gets the same status and body, read at request time.
        other.createContext("/api", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        other.start();
        // From here on, the app's requests go to this server.
        ZoneDefaults.API = "http://127.0.0.1:" + other.getAddress().getPort() + "/api";
    }

    private static void assertDialog(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing closes the dialog before the next link opens its own.
        dialog.dismiss();
    }

    /**
     * Reads the text of the view with that id; any view that is not a TextView fails the cast.
     */
    private static String texte(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
