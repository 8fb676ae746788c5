/*
 * Drives the counting screen end to end under Robolectric against a backend started for each test.
 * Each test picks a mode, answers the photo request with a generated JPEG, and waits for the
 * spinner to go before reading the result views. compter is the shared path: it clicks the mode
 * and photo buttons, returns the photo Uri as the ACTION_GET_CONTENT result, and samples the
 * waiting text while polling runs. photo draws one disc per expected product, so the number of
 * centres passed is the total the screen should report.
 */
package xyz.m300.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.ZoneDefaults;

/** Counting screen: count from a photo, history, parts; then the polling and error paths. */
@RunWith(RobolectricTestRunner.class)
public class ComptageActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own backend instance.
     */
    private BackendServer server;
    private ComptageActivity activity;
    /**
     * Every waiting text seen while the spinner shows; compter clears and refills it on each call.
     */
    private final List<String> textesAttente = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // Started already signed in, since counting needs a session; the history test later swaps
        // this field for a new instance.
        activity = TestSupport.startSignedIn(ComptageActivity.class, "Comptage Test");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void photoIsCountedAfterPolling() throws Exception {
        compter(R.id.mode_simple, photo(new int[][]{{100, 100}, {300, 100}, {500, 300}}), true);
        // Three centres were drawn, so the total reads 3; the first child of the result zone holds
        // the total line.
        assertEquals("Total : 3 produits visibles", texte(activity.zoneResultat.getChildAt(0)));
        // In simple mode the detail line covers all 3 products, so the share is 3 / 3 = 100 %.
        assertEquals("Produits : 3 produits (100 %)", texte(activity.texteDetail));
        // While the backend works, the waiting text gives the elapsed seconds.
        assertTrue(textesAttente.toString(), textesAttente.stream().anyMatch(t -> t.matches("Analyse en cours… \\d+ s")));
    }

    @Test
    public void historyListsFinishedCountsAndShowsOne() throws Exception {
        activity.findViewById(R.id.bouton_historique).performClick();
        // Before any count, clicking history ends in a toast saying nothing is finished; await
        // polls until that toast appears.
        TestSupport.await(() -> "Aucun comptage terminé.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        compter(R.id.mode_armoire, photo(new int[][]{{100, 70}, {300, 220}}), true);
        // A new activity is built so the history is read from outside the screen that did the
        // count.
        activity = Robolectric.buildActivity(ComptageActivity.class).setup().get();
        activity.findViewById(R.id.bouton_historique).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView liste = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, liste.getAdapter().getCount());
        // Each history item reads date and time, mode, then count: here armoire with its 2 drawn
        // discs.
        assertTrue(String.valueOf(liste.getAdapter().getItem(0)),
                String.valueOf(liste.getAdapter().getItem(0)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d — armoire — 2"));
        // Clicking the item reloads that count into the result zone.
        liste.performItemClick(null, 0, 0);
        assertEquals("Total : 2 produits visibles", texte(activity.zoneResultat.getChildAt(0)));
    }

    @Test
    public void partButtonsShowOneShelfOrAll() throws Exception {
        // Shelves are thirds of the height: two discs on the top shelf, one on the bottom one.
        compter(R.id.mode_armoire, photo(new int[][]{{100, 70}, {400, 70}, {250, 380}}), true);
        // Child 0 is the all-parts button, so child 1 is the first shelf. With a 450-pixel height
        // the thirds are 0–150, 150–300 and 300–450, so centres at y 70 fall on shelf 1, y 380 on
        // shelf 3, and shelf 2 stays empty.
        Button etagere1 = (Button) activity.boutonsParties.getChildAt(1);
        assertEquals("Étagère 1 (2)", texte(etagere1));
        etagere1.performClick();
        assertTrue(etagere1.isSelected());
        // 2 of 3 products is 66.7 %, shown rounded as 67 %.
        assertEquals("Étagère 1 : 2 produits (67 %)", texte(activity.texteDetail));

        activity.boutonsParties.getChildAt(0).performClick();
        // The all button lists every shelf, the empty middle one included at 0 %, and deselects
        // the shelf button.
        assertEquals("Étagère 1 : 2 produits (67 %)\nÉtagère 2 : 0 produits (0 %)\nÉtagère 3 : 1 produits (33 %)",
                texte(activity.texteDetail));
        assertTrue(!etagere1.isSelected());
    }

    @Test
    public void errors_analysisErrorAndNoConnectionShowMessageAndHideSpinner() throws Exception {
        // An undecodable photo: the count ends in "erreur", its message is shown, nothing is listed.
        File abimee = new File(activity.getCacheDir(), "abimee.jpg");
        // A few bytes that do not form a decodable image, so the upload goes through but the
        // analysis ends in error.
        Files.write(abimee.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 'n', 'o', 'n'});
        compter(R.id.mode_simple, Uri.fromFile(abimee), true);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Analyse impossible"));
        // An errored count leaves the result zone empty.
        assertEquals(0, activity.zoneResultat.getChildCount());
        activity.findViewById(R.id.bouton_historique).performClick();
        TestSupport.await(() -> "Aucun comptage terminé.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // No server at the address (a port just freed): the upload and the history say so.
        try (java.net.ServerSocket libre = new java.net.ServerSocket(0)) {
            // The socket closes when the try block ends, so the port is free and nothing listens
            // on it; API points there for the rest of the test.
            ZoneDefaults.API = "http://127.0.0.1:" + libre.getLocalPort() + "/api";
        }
        // attenteVue is false because the upload fails before the spinner can be checked.
        compter(R.id.mode_par_produit, photo(new int[][]{{100, 100}}), false);
        assertEquals("Pas de connexion au serveur. Vérifiez Internet.", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts lets the await below see only the message from the history request.
        ShadowToast.reset();
        activity.findViewById(R.id.bouton_historique).performClick();
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Pas de connexion au serveur. Vérifiez Internet.", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Chooses the mode, picks the photo as the picker would return it, sees the spinner shown (unless the upload can fail
     * at once, before the check) and waits until it is gone.
     */
    private void compter(int boutonMode, Uri photo, boolean attenteVue) throws Exception {
        activity.findViewById(boutonMode).performClick();
        activity.findViewById(R.id.bouton_photo).performClick();
        ShadowActivity ecran = shadowOf(activity);
        Intent demande = ecran.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, demande.getAction());
        ecran.receiveResult(demande, Activity.RESULT_OK, new Intent().setData(photo));
        // The spinner must be visible right after the result is received, before any wait.
        if (attenteVue) assertEquals(View.VISIBLE, activity.attente.getVisibility());
        textesAttente.clear();
        // Each poll records the current waiting text while the spinner shows, and stops once it is
        // hidden.
        TestSupport.await(() -> {
            if (activity.attente.getVisibility() != View.VISIBLE) return true;
            textesAttente.add(texte(activity.texteAttente));
            return false;
        });
        // Once the spinner is gone, the waiting text is not shown either.
        assertFalse(activity.texteAttente.isShown());
    }

    /** A real 600 × 450 JPEG photo: white, with one dark disc (radius 30) per centre. */
    private Uri photo(int[][] centres) throws Exception {
        // 600 × 450 gives shelf thirds of 150 pixels; centres at least 30 pixels from an edge keep
        // each disc whole.
        BufferedImage image = new BufferedImage(600, 450, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 600, 450);
        g.setColor(new Color(30, 30, 40));
        // The oval fills a 60-pixel square whose corner is 30 pixels above and left of c, so it is
        // a disc of radius 30 centred on c.
        for (int[] c : centres) g.fillOval(c[0] - 30, c[1] - 30, 60, 60);
        g.dispose();
        // Written under the activity's cache dir and returned as a file Uri, the form the picker
        // result carries.
        File fichier = File.createTempFile("photo", ".jpg", activity.getCacheDir());
        ImageIO.write(image, "jpg", fichier);
        return Uri.fromFile(fichier);
    }

    /**
     * Casts to TextView, so the view passed must be a TextView or a subclass such as Button.
     */
    private static String texte(View vue) {
        return ((TextView) vue).getText().toString();
    }
}
