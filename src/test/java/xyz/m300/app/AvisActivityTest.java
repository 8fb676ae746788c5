/*
 * Tests the absence-notice screen end to end under Robolectric, against a local backend and a
 * GreenMail SMTP server started before each test. Requests reach the screen in two ways: through
 * the page's JavaScript interface, as the page sends them, or straight to the ApiGateway the
 * activity holds. Both ways share one gateway, so state written one way is seen the other. The
 * tests cover profile, stamp, replacement, generation, PDF and mail routes, then the file chooser,
 * camera permission and back key, then multipart rules, local routes and the offline error.
 * Helpers build JSON, multipart bodies and a PNG, and read image placements back from the PDF
 * content stream.
 */
package xyz.m300.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.*;
import backend.BackendServer;
import com.icegreen.greenmail.util.*;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import unnamed.*;

/** Écran « Avis d'absence » : pont JavaScript, passerelle, cachets, PDF et e-mails (backend et SMTP locaux). */
@RunWith(RobolectricTestRunner.class)
public class AvisActivityTest {
    /**
     * Route prefix shared by every absence-notice path below.
     */
    private static final String P = "/avis-absence";
    private BackendServer server;
    private GreenMail smtp;
    private AvisActivity activity;
    private ShadowWebView web;
    private ApiGateway gateway;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // Port 0 lets the system pick a free port; smtpSettings reads the real port back through
        // getSmtp().getPort().
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // This login and password match what smtpSettings writes, so authenticated sends are
        // accepted.
        smtp.setUser("officine@test.fr", "officine", "secret");
        smtp.start();
        // Built with a stored session; without one the screen finishes at once, as the first test
        // shows.
        activity = TestSupport.startSignedIn(AvisActivity.class, "Avis Test");
        web = shadowOf(activity.webView);
        // The gateway behind the JavaScript interface, called directly by the call and upload
        // helpers.
        gateway = activity.bridge;
    }

    @After
    public void tearDown() {
        smtp.stop();
        server.stop();
    }

    // ---- Jobs

    @Test
    public void opensFromAssetsOnlyWithASession() throws Exception {
        // The page is loaded from the asset host, not from a file URL.
        assertEquals("https://appassets.androidplatform.net/assets/avis/index.html", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("AvisAbsenceAndroid") instanceof AvisBridge);
        WebViewClient client = web.getWebViewClient();
        // The WebViewClient serves the asset itself and returns an HTML response.
        WebResourceResponse page = client.shouldInterceptRequest(activity.webView, web.getLastLoadedUrl());
        assertEquals("text/html", page.getMimeType());
        // Any other host is refused with 403 instead of being fetched.
        assertEquals(403, client.shouldInterceptRequest(activity.webView, "https://cdn.example.org/x.js").getStatusCode());
        // Returning true keeps external pages out of the WebView; the link goes to another app
        // through ACTION_VIEW, checked next.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://www.example.org/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // With the token removed from the "session" preferences, a new activity finishes during
        // setup and never creates its WebView.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().remove("jeton").commit();
        AvisActivity sansSession = Robolectric.buildActivity(AvisActivity.class).setup().get();
        assertTrue(sansSession.isFinishing());
        assertNull(sansSession.webView);
    }

    @Test
    public void profileWithSmtpSettingsKeptOnTheDeviceAndAccountCreation() throws Exception {
        // Sent through the bridge, with SMTP fields mixed into the profile.
        JSONObject reponse = bridge("PUT", P + "/ma-pharmacie", o("nom", "Pharmacie du Port", "smtp_hote", "127.0.0.1",
                "smtp_utilisateur", "officine", "smtp_mot_de_passe", "secret"));
        assertEquals(200, reponse.getInt("statut"));
        // backend() reads the server directly, so the missing SMTP host shows those fields were
        // kept on the device only.
        JSONObject distant = backend(P + "/ma-pharmacie");
        assertEquals("Pharmacie du Port", distant.getString("nom"));
        assertFalse(distant.has("smtp_hote"));
        // Read back through the bridge, the profile carries the device SMTP settings again, with
        // port 587 and TLS filled in when none were sent.
        JSONObject lu = new JSONObject(corps(bridge("GET", P + "/ma-pharmacie", null)));
        assertEquals("127.0.0.1", lu.getString("smtp_hote"));
        assertEquals(587, lu.getInt("smtp_port"));
        assertEquals("TLS", lu.getString("smtp_securite"));
        // The stored value is Base64 without line breaks; ISO-8859-1 maps each byte to one char,
        // so the search below runs on raw bytes.
        byte[] brut = Base64.decode(store().getPrefs().getString("smtp", null), Base64.NO_WRAP);
        assertFalse(new String(brut, ISO).contains("secret"));
        // GCM adds no padding, so the ciphertext is as long as the settings JSON: a 100-char JSON
        // gives 12 + 100 + 16 = 128 bytes.
        assertEquals(12 + new LocalStore(activity).settings().toString().length() + 16, brut.length); // IV + chiffré + étiquette GCM

        // Account creation answers with the token value "natif", while the owner name still
        // reaches the backend profile, as the next line checks.
        assertEquals("natif", json(call("POST", "/auth/creer-compte", o("nom_pharmacie", "Pharmacie Neuve", "nom_titulaire", "Durand")))
                .getString("jeton"));
        assertEquals("Durand", backend(P + "/ma-pharmacie").getString("nom_titulaire"));
    }

    @Test
    public void stampUploadPreviewDeleteAndInvalidImages() throws Exception {
        // As on a device, bytes that are no image decode to nothing (Robolectric's default accepts them).
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Height 45 is out of range and is stored as 4, as the next assertion shows; width 3 and
        // the shape are kept.
        assertEquals(200, upload(P + "/ma-pharmacie", png(), "3", "45", "carre").getStatusCode());
        StoredImage cachet = store().load("titulaire");
        assertArrayEquals(new double[] {3, 4}, new double[] {cachet.getWidthCm(), cachet.getHeightCm()}, 0);
        assertEquals("carre", cachet.getShape());
        // The preview is served as PNG at the image's own width; png() draws 40 px wide.
        ApiResponse apercu = call("GET", P + "/ma-pharmacie/cachet-signature-apercu", null);
        assertEquals("image/png", apercu.getContentType());
        assertEquals(40, ImageIO.read(new ByteArrayInputStream(apercu.getBody())).getWidth());

        // After deletion the preview route answers 404.
        assertEquals(200, call("DELETE", P + "/ma-pharmacie/cachet-signature", null).getStatusCode());
        assertEquals(404, call("GET", P + "/ma-pharmacie/cachet-signature-apercu", null).getStatusCode());
        // A form with no file part is refused with this detail.
        assertEquals("Image absente.", json(upload(P + "/ma-pharmacie", null, "4", "4", "rond")).getString("detail"));
        // Bytes that do not decode as an image give 400 and a detail starting "Image invalide".
        ApiResponse invalide = upload(P + "/ma-pharmacie", "pas une image".getBytes(), "4", "4", "rond");
        assertEquals(400, invalide.getStatusCode());
        assertTrue(json(invalide).getString("detail").startsWith("Image invalide"));
    }

    @Test
    public void remplacantsCrudWithTheirStamp() throws Exception {
        // An empty email creates the replacement without an address.
        long id = remplacant("");
        // The list route returns a JSON array, with one entry after one creation.
        assertEquals(1, new JSONArray(new String(call("GET", P + "/remplacants", null).getBody())).length());
        assertEquals("Martin", json(call("GET", P + "/remplacants/" + id, null)).getString("nom"));
        // A PUT carrying only the email returns the full updated record.
        assertEquals("luc@test.fr", json(call("PUT", P + "/remplacants/" + id, o("email", "luc@test.fr"))).getString("email"));
        // Uploading a replacement's stamp returns that replacement's record and stores the image
        // under "remplacant_" plus its id.
        assertEquals("Luc", json(upload(P + "/remplacants/" + id, png(), "2", "2", "rond")).getString("prenom"));
        assertNotNull(store().load("remplacant_" + id));
        // Deleting the replacement also drops its stamp from the local store, and the record then
        // answers 404.
        assertEquals(200, call("DELETE", P + "/remplacants/" + id, null).getStatusCode());
        assertNull(store().load("remplacant_" + id));
        assertEquals(404, call("GET", P + "/remplacants/" + id, null).getStatusCode());
    }

    @Test
    public void testMailReachesTheSmtpServerAndNeedsSettings() throws Exception {
        // With no SMTP settings yet, the bridge reports status 500 with a body pointing to the
        // pharmacy tab.
        JSONObject refus = bridge("POST", P + "/ma-pharmacie/tester-email", o("destinataire", "moi@test.fr"));
        assertEquals(500, refus.getInt("statut"));
        assertTrue(corps(refus).contains("onglet Pharmacie"));
        // The empty profile receives the SMTP fields for the local GreenMail server.
        smtpSettings(new JSONObject());
        assertEquals("ok", json(call("POST", P + "/ma-pharmacie/tester-email", o("destinataire", "moi@test.fr"))).getString("statut"));
        // Waits up to 5000 ms for one message.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("Avis d'absence - Test de configuration email", mail.getSubject());
        assertEquals("moi@test.fr", mail.getAllRecipients()[0].toString());
    }

    @Test
    public void generateNeedsTheTitulaireStampAndLinksTheStamps() throws Exception {
        // No stamp is stored yet, so generation is refused with 400.
        JSONObject avis = o("date_debut", "2026-12-20", "date_fin", "2026-12-24", "motif", "Congés");
        ApiResponse refus = call("POST", P + "/generer", avis);
        assertEquals(400, refus.getStatusCode());
        assertTrue(json(refus).getString("detail").contains("titulaire sont obligatoires"));
        upload(P + "/ma-pharmacie", png(), "4", "4", "rond");
        // With the owner's stamp stored, generation returns the new notice id.
        long id = json(call("POST", P + "/generer", avis)).getLong("id");
        // Stamps are linked to the notice under "avis_<id>_t" for the owner; "_r" stays absent
        // because there is no replacement.
        assertNotNull(store().load("avis_" + id + "_t"));
        assertNull(store().load("avis_" + id + "_r"));
    }

    @Test
    public void pdfCopiesCarryTheStampsAtTheirPlacesAndSizes() throws Exception {
        // The owner stamp is 4 × 2 cm round and the replacement stamp 3 × 2 cm rectangle (see
        // avisAvecRemplacant).
        long id = avisAvecRemplacant("");
        // PDF points per centimetre, 72 / 2.54.
        float cm = 28.346457f;
        // Copy 1 is the AMMPS copy and copy 2 the regional council copy, told apart by their text.
        for (int copie = 1; copie <= 2; copie++) {
            ApiResponse pdf = call("GET", P + "/" + id + "/pdf/" + copie, null);
            assertEquals("application/pdf", pdf.getContentType());
            try (PDDocument document = Loader.loadPDF(pdf.getBody())) {
                assertTrue(new PDFTextStripper().getText(document).contains(copie == 1 ? "AMMPS" : "Conseil régional"));
                List<float[]> images = drawnImages(document);
                // One image per stamp, owner first. Owner: 4 cm = 113.39 pt, so x = 150 − 56.69 =
                // 93.31 and y = 200 − 56.69 = 143.31.
                assertEquals(2, images.size());
                // Titulaire « rond » : carré de 4 cm centré en (150, 200) ; remplaçant 3 × 2 cm centré en (445, 200).
                assertArrayEquals(new float[] {4 * cm, 4 * cm, 150 - 2 * cm, 200 - 2 * cm}, images.get(0), 0.01f);
                // Replacement: 3 cm = 85.04 pt wide and 2 cm = 56.69 pt high, so x = 445 − 42.52 =
                // 402.48 and y = 200 − 28.35 = 171.65.
                assertArrayEquals(new float[] {3 * cm, 2 * cm, 445 - 1.5f * cm, 200 - cm}, images.get(1), 0.01f);
            }
        }
    }

    @Test
    public void sendMailsEveryRecipientAndReportsTheStatuses() throws Exception {
        // The regional council address is left empty, so the second recipient fails while the
        // others are sent.
        smtpSettings(o("email_ammps", "ammps@test.fr", "email_conseil_regional", "", "emails_copies", new JSONArray().put("copie@test.fr")));
        // Giving the replacement an email address makes them a recipient too.
        long id = avisAvecRemplacant("luc@test.fr");
        // Statuses come back in recipient order; index 1 is the regional council.
        JSONArray statuts = json(call("POST", P + "/" + id + "/envoyer", null)).getJSONArray("statuts");
        assertTrue(statuts.getJSONObject(0).getBoolean("ok"));
        assertFalse(statuts.getJSONObject(1).getBoolean("ok"));
        assertEquals("Aucune adresse destinataire 2 configurée.", statuts.getJSONObject(1).getString("erreur"));
        // The same statuses are saved at the backend for the notice.
        assertEquals(statuts.toString(), backend(P + "/" + id + "/statuts").getJSONArray("statuts").toString());
        // Three messages arrive: one for AMMPS, one for the copy address, one for the replacement.
        assertTrue(smtp.waitForIncomingEmail(5000, 3));
        List<String> recus = new ArrayList<>();
        for (MimeMessage mail : smtp.getReceivedMessages()) {
            // Part 0 is the message text and attachments start at index 1, so each entry reads
            // "recipient file file…".
            Multipart parts = (Multipart) mail.getContent();
            StringBuilder pieces = new StringBuilder(mail.getAllRecipients()[0].toString());
            for (int i = 1; i < parts.getCount(); i++) pieces.append(' ').append(parts.getBodyPart(i).getFileName());
            recus.add(pieces.toString());
        }
        // The leading space matches the separator appended in the loop.
        String copies = " avis_absence_ammps_" + id + ".pdf avis_absence_conseil_regional_" + id + ".pdf";
        // AMMPS receives only its own copy, while the copy address and the replacement receive
        // both PDFs.
        assertTrue(recus.contains("ammps@test.fr avis_absence_ammps_" + id + ".pdf"));
        assertTrue(recus.contains("copie@test.fr" + copies));
        assertTrue(recus.contains("luc@test.fr" + copies));
    }

    @Test
    public void fileChooserCameraPermissionAndBackKey() {
        WebChromeClient chrome = web.getWebChromeClient();
        ShadowActivity ecran = shadowOf(activity);
        // A one-slot array lets the lambda store what the callback receives.
        Uri[][] recu = new Uri[1][];
        ValueCallback<Uri[]> rappel = uris -> recu[0] = uris;
        Uri choisi = Uri.parse("content://documents/cachet.png");
        // With capture off, the chooser starts the GET_CONTENT intent from params; returning true
        // promises an answer to the callback.
        assertTrue(chrome.onShowFileChooser(activity.webView, rappel, params(false)));
        // A RESULT_OK reply carrying a content URI hands that URI to the callback.
        ecran.receiveResult(ecran.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(choisi));
        assertArrayEquals(new Uri[] {choisi}, recu[0]);

        // With the camera granted and capture on, the capture intent starts only once posted work
        // on the main looper has run.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(activity.webView, rappel, params(true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent photo = ecran.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        // The camera reply has no data intent, so the callback gets the EXTRA_OUTPUT URI the app
        // supplied.
        ecran.receiveResult(photo, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, recu[0]);

        // With the camera denied, the chooser asks for the permission, and a -1 result answers the
        // callback with null.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(activity.webView, rappel, params(true));
        ShadowActivity.PermissionsRequest demande = ecran.getLastRequestedPermission();
        activity.onRequestPermissionsResult(demande.requestCode, demande.requestedPermissions, new int[] {-1});
        assertNull(recu[0]);

        // Back first walks the WebView history; the activity finishes only when there is no
        // history.
        web.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // ---- Rules and error paths

    @Test
    public void multipartBoundariesAndStampSizes() throws Exception {
        // Called through the gateway so the Content-Type header can be set by hand.
        String chemin = P + "/ma-pharmacie/cachet-signature";
        // Width 0.05 is below the 0.1 limit and "3,5" uses a comma; with no shape field, both
        // sizes fall back to 4 and the shape to "rond".
        byte[] corps = form(png(), "largeur_cm", "0.05", "hauteur_cm", "3,5");
        // A quoted boundary is accepted.
        assertEquals(200, gateway.handleRequest("POST", chemin, "multipart/form-data; boundary=\"XyZ\"", corps).getStatusCode());
        StoredImage cachet = store().load("titulaire");
        assertArrayEquals(new double[] {4, 4}, new double[] {cachet.getWidthCm(), cachet.getHeightCm()}, 0);
        assertEquals("rond", cachet.getShape());
        // The same body with no boundary, or with no content type, is refused with 400.
        assertEquals(400, gateway.handleRequest("POST", chemin, "multipart/form-data", corps).getStatusCode());
        assertEquals(400, gateway.handleRequest("POST", chemin, null, corps).getStatusCode());
        // Both limits are inclusive: 0.1 and 30 are stored unchanged.
        for (String limite : new String[] {"0.1", "30"}) {
            upload(P + "/ma-pharmacie", png(), limite, "4", "carre");
            assertEquals(Double.parseDouble(limite), store().load("titulaire").getWidthCm(), 0);
        }
    }

    @Test
    public void localRoutesPassthroughAndErrors() throws Exception {
        // The gateway answers these routes itself: demo status inactive, logout as {}, and /moi
        // even with a query string.
        assertFalse(json(call("GET", "/demo/statut", null)).getBoolean("actif"));
        assertEquals("{}", new String(call("POST", "/auth/logout", null).getBody()));
        assertEquals("demo", json(call("GET", "/moi?champ=1", null)).getString("statut"));
        // Unknown notice 999 gives this detail for its PDF.
        assertEquals("PDF introuvable.", json(call("GET", P + "/999/pdf/1", null)).getString("detail"));
        // Sending with no email settings fails with 400 and this detail.
        ApiResponse envoi = call("POST", P + "/999/envoyer", null);
        assertEquals(400, envoi.getStatusCode());
        assertTrue(json(envoi).getString("detail").startsWith("Configuration email incomplète"));
        // With the backend stopped, proxied routes answer 503 with the connection message.
        server.stop();
        ApiResponse horsLigne = call("GET", P + "/remplacants", null);
        assertEquals(503, horsLigne.getStatusCode());
        assertEquals("Pas de connexion au serveur. Vérifiez Internet.", json(horsLigne).getString("detail"));
        // Restarted so tearDown has a running server to stop.
        server = TestSupport.startBackend();
    }

    // ---- Helpers

    private static final java.nio.charset.Charset UTF_8 = java.nio.charset.StandardCharsets.UTF_8;
    /**
     * ISO-8859-1 maps bytes and chars one to one; the multipart body and the encrypted-bytes check
     * both rely on this.
     */
    private static final java.nio.charset.Charset ISO = java.nio.charset.StandardCharsets.ISO_8859_1;

    /**
     * Takes alternating key and value arguments; an odd count throws on the missing value.
     */
    private static JSONObject o(Object... cles) throws JSONException {
        JSONObject json = new JSONObject();
        // Values keep their type, so numbers and arrays enter the JSON as such.
        for (int i = 0; i < cles.length; i += 2) json.put((String) cles[i], cles[i + 1]);
        return json;
    }

    /**
     * Bridge responses carry the body Base64-encoded under corps_b64.
     */
    private static String corps(JSONObject reponse) throws JSONException {
        return new String(Base64.decode(reponse.getString("corps_b64"), 0), UTF_8);
    }

    private LocalStore store() {
        return gateway.getLocalStore();
    }

    /**
     * Calls the gateway directly and always as JSON; a null body becomes zero bytes.
     */
    private ApiResponse call(String method, String path, JSONObject body) {
        return gateway.handleRequest(method, path, "application/json", body == null ? new byte[0] : body.toString().getBytes(UTF_8));
    }

    /**
     * Parses the body as UTF-8 JSON, so it fails on PNG or PDF bodies.
     */
    private static JSONObject json(ApiResponse response) throws Exception {
        return new JSONObject(new String(response.getBody(), UTF_8));
    }

    /** Requête envoyée par le pont comme le fait la page, puis attente de window.__passerelleReponse. */
    private JSONObject bridge(String method, String path, JSONObject body) throws Exception {
        // Same shape the page sends: method, path and headers, plus a Base64 body only when there
        // is one.
        JSONObject requete = o("methode", method, "chemin", path, "entetes", o("Content-Type", "application/json"));
        if (body != null) requete.put("corps_b64", Base64.encodeToString(body.toString().getBytes(UTF_8), Base64.NO_WRAP));
        // nanoTime gives each call its own id, so an earlier response cannot end the wait below.
        String id = "req-" + System.nanoTime();
        ((AvisBridge) web.getJavascriptInterface("AvisAbsenceAndroid")).envoyer(id, requete.toString());
        String prefixe = "window.__passerelleReponse(\"" + id + "\", ";
        // The bridge answers later by evaluating JavaScript; polling waits for the call that
        // carries this id.
        TestSupport.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith(prefixe));
        String js = web.getLastEvaluatedJavascript();
        // Strips the prefix and the trailing ")" to leave the response JSON object.
        return new JSONObject(js.substring(prefixe.length(), js.length() - 1));
    }

    /** Ce que le backend garde (lu sans passer par les routes locales de la passerelle). */
    private JSONObject backend(String path) throws Exception {
        // callApi skips the gateway's local routes, so this shows only what the backend kept.
        return json(gateway.callApi("GET", path, null));
    }

    private void smtpSettings(JSONObject profil) throws Exception {
        // Adds the sender and SMTP fields to the given object, which put changes in place, then
        // saves it as the profile; "AUCUNE" security is used with GreenMail's runtime port.
        call("PUT", P + "/ma-pharmacie", profil.put("nom", "Pharmacie du Port").put("email_expediteur", "officine@test.fr")
                .put("smtp_hote", "127.0.0.1").put("smtp_port", smtp.getSmtp().getPort()).put("smtp_utilisateur", "officine")
                .put("smtp_mot_de_passe", "secret").put("smtp_securite", "AUCUNE"));
    }

    private static byte[] png() throws Exception {
        // A 40 × 30 px image with a filled oval; the preview test relies on its 40 px width.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        image.getGraphics().fillOval(2, 2, 36, 26);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded as PNG so the decoder on the gateway side accepts it.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Corps multipart (séparateur XyZ) : les champs donnés, puis l'image en « fichier » s'il y en a une. */
    private static byte[] form(byte[] image, String... champs) {
        StringBuilder corps = new StringBuilder();
        for (int i = 0; i < champs.length; i += 2) {
            // Each field is one part: boundary line, disposition with the name, blank line, value,
            // then CRLF.
            corps.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(champs[i]).append("\"\r\n\r\n").append(champs[i + 1]).append("\r\n");
        }
        // The file part, named "fichier", follows the fields; its bytes pass through ISO-8859-1
        // and come back unchanged.
        if (image != null) corps.append("--XyZ\r\nContent-Disposition: form-data; name=\"fichier\"; filename=\"c.png\"\r\n\r\n")
                .append(new String(image, ISO)).append("\r\n");
        // A closing boundary with trailing dashes ends the body.
        return corps.append("--XyZ--\r\n").toString().getBytes(ISO);
    }

    private ApiResponse upload(String owner, byte[] image, String width, String height, String shape) {
        // Posts to the owner path plus "/cachet-signature" with an unquoted boundary; the quoted
        // form is tested separately.
        return gateway.handleRequest("POST", owner + "/cachet-signature", "multipart/form-data; boundary=XyZ",
                form(image, "largeur_cm", width, "hauteur_cm", height, "forme", shape));
    }

    private long remplacant(String email) throws Exception {
        // Returns the new replacement's id.
        return json(call("POST", P + "/remplacants", o("prenom", "Luc", "nom", "Martin", "email", email))).getLong("id");
    }

    private long avisAvecRemplacant(String email) throws Exception {
        // The owner stamp is sent as 4 × 2 cm round; the PDF test shows it drawn 4 × 4.
        upload(P + "/ma-pharmacie", png(), "4", "2", "rond");
        long remplacant = remplacant(email);
        upload(P + "/remplacants/" + remplacant, png(), "3", "2", "rectangle");
        // No motif is sent here, and generation still succeeds with both stamps stored.
        return json(call("POST", P + "/generer", o("remplacant_id", remplacant, "date_debut", "2026-12-20", "date_fin", "2026-12-24")))
                .getLong("id");
    }

    /** {largeur, hauteur, x, y} de chaque image dessinée (matrice « cm » juste avant « Do »). */
    private static List<float[]> drawnImages(PDDocument document) throws Exception {
        List<float[]> images = new ArrayList<>();
        // Tokens of the first page's content stream, each operator following its operands.
        List<Object> jetons = new PDFStreamParser(document.getPage(0)).parse();
        // Starting at 6 keeps the six operands before cm in range, and the bound keeps i + 2 in
        // range.
        for (int i = 6; i + 2 < jetons.size(); i++) {
            // A cm, one name token, then Do marks an image drawn with that matrix.
            if (jetons.get(i) instanceof Operator op && op.getName().equals("cm")
                    && jetons.get(i + 2) instanceof Operator suite && suite.getName().equals("Do")) {
                float[] m = new float[6];
                for (int k = 0; k < 6; k++) m[k] = ((COSNumber) jetons.get(i - 6 + k)).floatValue();
                // For an unrotated matrix a b c d e f, a and d are the drawn width and height, and
                // e and f the lower-left corner.
                images.add(new float[] {m[0], m[3], m[4], m[5]});
            }
        }
        return images;
    }

    private static WebChromeClient.FileChooserParams params(boolean capture) {
        // Minimal chooser parameters: open one file, images only, capture as requested.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return capture; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            // The intent started for a plain pick.
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
    }
}
