/*
 * Drives the map screen under Robolectric against a local backend. Each test first stores a
 * session, prepares data such as a working zone and circles through the app's ApiClient, then
 * opens CarteActivity and waits for its asynchronous load before acting. Actions go through
 * buttons, dialogs, map clicks and made-up multi-touch events sent to the touch layer. Results are
 * read from the activity's fields, the map's recorded shapes and camera, toasts, started intents
 * and the server itself. Later tests check the zone rules, the point-in-polygon test, heatmap
 * tiles, and how a 401 or a refused move is handled.
 */
package xyz.m300.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import unnamed.ApiClient;
import unnamed.Cercle;
import unnamed.Coordonnee;
import unnamed.HeatmapTileProvider;
import unnamed.IntervalSelector;
import unnamed.MapPoint;
import unnamed.Zone;
import unnamed.ZoneDefaults;

/** Map screen: its jobs through CarteActivity and the map stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CarteActivityTest {
    // Working zone near Orly (forbidden circle of 2.5 km at 48.7262, 2.3652).
    static final LatLng CENTRE = new LatLng(48.75, 2.35), ORLY = new LatLng(48.7262, 2.3652);
    private BackendServer server;
    private ApiClient api;
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<CarteActivity> controller;
    private CarteActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        // Behind the integrity check: a stored session, then the map screen directly.
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "Carte Test");
        // A separate client that shares the stored token; it prepares data and checks what the
        // server holds.
        api = new ApiClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one suspending call of the app's ApiClient. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> T call(Function1<kotlin.coroutines.Continuation, Object> f) throws Exception {
        // Passes the coroutine continuation to a suspending Kotlin method and blocks until it
        // completes; the result is cast to whatever the caller expects.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> f.invoke(c));
    }

    private void withZone() throws Exception {
        // Asking for the zone at CENTRE gives the account a working zone there.
        call(c -> api.getZone(CENTRE.latitude, CENTRE.longitude, c));
    }

    private Cercle cercle(double lat, double lng) throws Exception {
        // A circle of type "en_cours" with 12 m precision, named "C".
        return call(c -> api.createCercle("en_cours", lat, lng, 12.0, "C", c));
    }

    private void open() throws Exception {
        // setup() runs create, start and resume.
        controller = Robolectric.buildActivity(CarteActivity.class).setup();
        activity = controller.get();
        // Loaded once the banner shows the account (just before the zone dialogs).
        TestSupport.await(() -> activity.map != null && activity.bandeau.getText().length() > 0);
        map = activity.map;
    }

    /** A working zone with one circle at 48.76, 2.34, then the map opened with it drawn. */
    private Cercle openWithACircle() throws Exception {
        withZone();
        Cercle c = cercle(48.76, 2.34);
        open();
        // Waits until the single circle has its marker.
        TestSupport.await(() -> activity.pointMarkers.size() == 1);
        return c;
    }

    /** The map without a zone (its instructions dismissed), then the account dialog. */
    private void accountDialog() throws Exception {
        open();
        // With no zone, the instructions dialog shows first and would otherwise stay the latest
        // dialog.
        dialog().dismiss();
        activity.findViewById(R.id.bouton_compte).performClick();
        // The account dialog appears only after its data loads.
        TestSupport.await(() -> dialog().isShowing());
    }

    private void edition() {
        activity.findViewById(R.id.bouton_edition).performClick();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog; its listener runs from the main looper. */
    private static void click(int which) {
        dialog().getButton(which).performClick();
        // Without idling, listeners posted to the main looper would not have run yet when the test
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog d) {
        // The message text comes from the platform message view.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sends a touch to the view over the map that carries TouchHandler; xy holds the x, y of each finger. */
    private void touch(int action, float... xy) {
        // Two floats per finger; pointer ids 0..n-1 keep fingers matched across the events of one
        // gesture.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal; meta state, buttons, device, edge flags, source and
        // flags are zero, and precision is 1.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Sent to the overlay above the map, not to the map itself.
        activity.findViewById(R.id.couche_toucher).dispatchTouchEvent(e);
    }

    private Point screen(LatLng p) {
        // The map projection converts coordinates to pixels.
        return map.getProjection().toScreenLocation(p);
    }

    private void drag(LatLng from, LatLng to) {
        // Down at the start, a move halfway, a move at the end, then up.
        Point a = screen(from), b = screen(to);
        touch(MotionEvent.ACTION_DOWN, a.x, a.y);
        touch(MotionEvent.ACTION_MOVE, (a.x + b.x) / 2f, (a.y + b.y) / 2f);
        touch(MotionEvent.ACTION_MOVE, b.x, b.y);
        touch(MotionEvent.ACTION_UP, b.x, b.y);
    }

    private void tap(Point p) {
        // Down and up at the same point with no move between them.
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
    }

    private void gpsAt(LatLng p, float accuracy) {
        // The time is set to now so the fix counts as current.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(p.latitude);
        l.setLongitude(p.longitude);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The provider is enabled before the fix is pushed, so listeners receive it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** Answers the location request as the user would: fine location granted, or both refused. */
    private void answerLocationRequest(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen asks for two location permissions at once.
        assertEquals(2, request.requestedPermissions.length);
        // When granted, the permission is also granted on the application, so later permission
        // checks agree with the result array.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Results: fine location 0 or -1, the second one always -1.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {granted ? 0 : -1, -1});
    }

    // ---- The jobs

    @Test
    public void loadsAccountZonesAndCirclesAndFitsTheCamera() throws Exception {
        withZone();
        Cercle a = cercle(48.76, 2.34), b = cercle(48.77, 2.36);
        open();
        TestSupport.await(() -> activity.pointMarkers.size() == 2);
        // Each marker's tag is its circle's id.
        assertEquals(Long.valueOf(a.id), activity.pointMarkers.get(a.id).marker.getTag());
        // 2 forbidden circles + the working zone + one per circle; the Lyon polygon.
        assertEquals(5, map.circles.size());
        assertEquals(1, map.polygons.size());
        LatLng target = map.getCameraPosition().target;
        // With two circles the camera centres between them, at 48.765, 2.35.
        assertEquals((a.latitude + b.latitude) / 2, target.latitude, 0.001);
        assertEquals((a.longitude + b.longitude) / 2, target.longitude, 0.001);
    }

    @Test
    public void withoutZoneShowsInstructionsAndOneCircleZooms16() throws Exception {
        // With no zone, the instructions dialog opens.
        open();
        assertEquals(activity.getString(R.string.zone_consigne), message(dialog()));
        withZone();
        cercle(48.76, 2.34);
        // After reloading with one circle, the camera zooms to 16 on it.
        activity.reload();
        TestSupport.await(() -> activity.pointMarkers.size() == 1);
        assertEquals(16f, map.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void choosesThenConfirmsTheZoneAndALockedZoneLeadsToThePass() throws Exception {
        open();
        // Choosing a zone needs edition mode.
        edition();
        LatLng lyon = new LatLng(45.76, 4.84);
        // A map click proposes a zone, shown as zoneCircle until it is confirmed.
        activity.onMapClick(lyon);
        assertNotNull(activity.zoneCircle);
        // Confirming saves the zone, clears the proposal and moves the camera to it at zoom 12.
        click(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> activity.zoneInfo.zone != null);
        assertNull(activity.zoneCircle);
        assertEquals(lyon, map.getCameraPosition().target);
        assertEquals(12f, map.getCameraPosition().zoom, 0.01);
        // Confirmed: another place is refused with zone_verrouillee, which opens the purchase page.
        activity.onMapClick(new LatLng(43.3, 5.4));
        // Neutral button of the refusal dialog; a toast follows and the purchase page opens.
        click(DialogInterface.BUTTON_NEUTRAL);
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // The zone centre is unchanged after the refusal.
        assertEquals(45.76, activity.zoneInfo.zone.center.latitude, 1e-9);
    }

    @Test
    public void modeTogglesAndTheExpiredDialog() throws Exception {
        withZone();
        open();
        edition();
        // Edition turns GPS on and shows the edit row.
        assertTrue(activity.gpsAvailable);
        assertEquals(View.VISIBLE, activity.ligneEdition.getVisibility());
        // Fast GPS on, then type "existante", then consultation, which hides the row and turns GPS
        // off.
        activity.findViewById(R.id.bouton_rapide).performClick();
        assertTrue(activity.fastGps);
        activity.findViewById(R.id.bouton_existante).performClick();
        assertEquals("existante", activity.pointType);
        activity.findViewById(R.id.bouton_consultation).performClick();
        assertFalse(activity.gpsAvailable);
        assertEquals(View.GONE, activity.ligneEdition.getVisibility());
        // Expired: edition is refused, the group goes back to consultation, the dialog sells a pass.
        activity.zoneInfo = Zone.fromJson(new JSONObject().put("statut", "expire"));
        edition();
        // The mode group is switched back to consultation.
        assertEquals(R.id.bouton_consultation, activity.groupeMode.getCheckedButtonId());
        assertFalse(activity.gpsAvailable);
        assertEquals(activity.getString(R.string.expire_texte), message(dialog()));
        // The positive button opens the pass page under the API base.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ZoneDefaults.API + "/pass", started().getDataString());
    }

    @Test
    public void gpsButtonAsksForLocationThenAddsACircleWithItsAccuracyButNotInAForbiddenZone() throws Exception {
        withZone();
        open();
        edition();
        // A fix at 48.76, 2.33 with 18 m accuracy, waiting for the button.
        gpsAt(new LatLng(48.76, 2.33), 18f);
        // Refused: the toast, and nothing is sent.
        activity.boutonGps.performClick();
        // Both permissions refused.
        answerLocationRequest(false);
        assertEquals(activity.getString(R.string.gps_indisponible), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.boutonGps.isEnabled());
        // No circle was created at the server.
        assertTrue(((java.util.List<?>) call(api::getCercles)).isEmpty());
        activity.boutonGps.performClick();
        // Once granted, the pending fix becomes a circle whose precision and radius both equal the
        // 18 m accuracy.
        answerLocationRequest(true);
        TestSupport.await(() -> activity.pointMarkers.size() == 1);
        MapPoint p = activity.pointMarkers.values().iterator().next();
        assertEquals(18.0, p.cercle.precisionM, 0.01);
        assertEquals(18.0, p.circle.getRadius(), 0.01);
        assertTrue(activity.boutonGps.isEnabled());
        // A fix inside the forbidden circle.
        gpsAt(ORLY, 5f);
        activity.boutonGps.performClick();
        // The re-enabled button marks the end of the attempt; the toast names the forbidden zone
        // and no second marker appears.
        TestSupport.await(() -> activity.boutonGps.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Orly"));
        assertEquals(1, activity.pointMarkers.size());
    }

    @Test
    public void tapPlacesTheCursorAndATapOnAMarkerSelectsIt() throws Exception {
        Cercle c = openWithACircle();
        edition();
        // A tap in edition mode places the cursor where it lands.
        Point p = screen(new LatLng(48.765, 2.345));
        tap(p);
        assertNotNull(activity.cursorMarker);
        // Compared in pixels, because the coordinates go through the projection both ways.
        assertEquals(p, screen(activity.cursorMarker.getPosition()));
        assertEquals(activity.getString(R.string.precision_manuelle), activity.precisionText.getText().toString());
        // The GPS button now adds at the cursor.
        assertEquals(activity.getString(R.string.valider_point), ((TextView) activity.boutonGps).getText().toString());
        // Dragged, the cursor stays placed by hand.
        LatLng q = new LatLng(48.766, 2.347);
        // Dragging the cursor moves it, and it stays a manual position.
        drag(activity.cursorMarker.getPosition(), q);
        assertEquals(screen(q), screen(activity.cursorMarker.getPosition()));
        assertTrue(activity.manualPosition);
        // A tap on the circle's marker opens its edit dialog, showing the name "C".
        tap(screen(new LatLng(c.latitude, c.longitude)));
        assertEquals("C", ((EditText) dialog().findViewById(R.id.champ_nom)).getText().toString());
    }

    @Test
    public void dragMovesACircleButNotIntoAForbiddenZone() throws Exception {
        Cercle c = openWithACircle();
        edition();
        MapPoint p = activity.pointMarkers.get(c.id);
        LatLng old = new LatLng(c.latitude, c.longitude);
        // A drag into the forbidden circle is refused with a toast, and the marker is put back.
        drag(old, ORLY);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Orly"));
        assertEquals(old, p.marker.getPosition());
        LatLng to = new LatLng(48.77, 2.33);
        drag(old, to);
        // An allowed drag: waits for the saved latitude to change after the server update.
        TestSupport.await(() -> p.cercle.latitude != c.latitude);
        // Compared in pixels to ignore rounding.
        assertEquals(screen(to), screen(new LatLng(p.cercle.latitude, p.cercle.longitude)));
        // The circle's centre follows the marker.
        assertEquals(p.marker.getPosition(), p.circle.getCenter());
    }

    @Test
    public void editDialogSavesNameNoteTypeAndTheIconFollows() throws Exception {
        Cercle c = openWithACircle();
        MapPoint p = activity.pointMarkers.get(c.id);
        // Selecting a marker opens its edit dialog.
        activity.selectMarker(p.marker);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.champ_nom)).setText("Pharmacie");
        ((EditText) d.findViewById(R.id.champ_note)).setText("Vue le 16");
        ((RadioButton) d.findViewById(R.id.radio_existante)).setChecked(true);
        // Saving updates the name, note and type, and the marker icon switches to the "existante"
        // drawable.
        click(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> "existante".equals(p.cercle.type));
        assertEquals("Pharmacie", p.cercle.nom);
        assertEquals("Vue le 16", p.cercle.note);
        assertEquals(R.drawable.marqueur_existante, p.marker.getIcon().resourceId);
    }

    @Test
    public void deleteRemovesTheCircle() throws Exception {
        Cercle c = openWithACircle();
        activity.selectMarker(activity.pointMarkers.get(c.id).marker);
        // The neutral button of the edit dialog deletes the circle: its marker, the map markers
        // and the server record are all gone.
        click(DialogInterface.BUTTON_NEUTRAL);
        TestSupport.await(() -> activity.pointMarkers.isEmpty());
        assertTrue(map.markers.isEmpty());
        assertTrue(((java.util.List<?>) call(api::getCercles)).isEmpty());
    }

    @Test
    public void populationDownloadsOnceCachesAndTurnsOff() throws Exception {
        withZone();
        open();
        View bouton = activity.boutonHabitants;
        // The first press downloads the population data, shows it as one tile overlay and writes
        // one cache file.
        bouton.performClick();
        TestSupport.await(() -> activity.showHabitants && bouton.isEnabled());
        assertEquals(1, map.tileOverlays.size());
        File[] caches = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("population2026_"));
        assertEquals(1, caches.length);
        // The second press turns the overlay off.
        bouton.performClick();
        assertFalse(activity.showHabitants);
        assertTrue(map.tileOverlays.isEmpty());
        // Second time from the disk cache: the server is not needed.
        ZoneDefaults.API = "http://127.0.0.1:9/api";
        bouton.performClick();
        TestSupport.await(() -> activity.showHabitants && bouton.isEnabled());
        // The cached layer is drawn by HeatmapTileProvider.
        assertTrue(map.tileOverlays.get(0).getTileProvider() instanceof HeatmapTileProvider);
    }

    @Test
    public void accountDialogThenLogOut() throws Exception {
        accountDialog();
        // A demo account's message.
        assertTrue(message(dialog()).startsWith("Démo jusqu"));
        // The negative button logs out: the activity finishes, the login screen opens and the
        // token is cleared.
        click(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.await(() -> activity.isFinishing());
        assertEquals(ConnexionActivity.class.getName(), started().getComponent().getClassName());
        assertNull(api.getToken());
    }

    @Test
    public void deleteAccount() throws Exception {
        accountDialog();
        // The token is kept so it can be tried after the deletion.
        String jeton = api.getToken();
        // The neutral button deletes the account.
        click(DialogInterface.BUTTON_NEUTRAL);
        TestSupport.await(() -> activity.isFinishing());
        // With the old token put back, the server now answers 401.
        api.saveToken(jeton);
        assertEquals(401, org.junit.Assert.assertThrows(unnamed.ApiException.class, () -> call(api::getMe)).getHttpStatus());
    }

    @Test
    public void passPurchaseOutsideTheAppThenAChangedAccountReloads() throws Exception {
        withZone();
        open();
        // The pass dialog is shown directly; its positive button opens the pass page.
        activity.showZonePassDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent achat = started();
        assertEquals(Intent.ACTION_VIEW, achat.getAction());
        assertEquals(ZoneDefaults.API + "/pass", achat.getDataString());
        // The pass is bought outside the app; back in it, the changed account is noticed and the map reloads.
        server.grantPass("Carte_Test@example.com", 30);
        cercle(48.76, 2.34);
        // Pause then resume makes the screen notice the changed account and reload: the circle
        // shows, with a toast and status "abonne".
        controller.pause().resume();
        TestSupport.await(() -> activity.pointMarkers.size() == 1);
        assertEquals(activity.getString(R.string.zone_pass_titre), ShadowToast.getTextOfLatestToast());
        assertEquals("abonne", activity.zoneInfo.status);
    }

    @Test
    public void twoFingerPanPinchAndMeasure() throws Exception {
        withZone();
        open();
        edition();
        LatLng before = map.getCameraPosition().target;
        float zoom = map.getCameraPosition().zoom;
        // Pan: two fingers 100 px apart move down 50 px together, which raises the camera target's
        // latitude and places no cursor.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer index 1 in the action's index bits marks the second finger going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 150, 200, 150);
        touch(MotionEvent.ACTION_UP, 100, 150);
        assertTrue(map.getCameraPosition().target.latitude > before.latitude);
        assertNull(activity.cursorMarker);
        // Pinch: the fingers start 20 px apart and spread 40 px per move; after 20 moves they sit
        // at −300 and 520, so 820 px apart, 41 times the start.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 120, 100);
        for (int i = 1; i <= 20; i++) touch(MotionEvent.ACTION_MOVE, 100 - 20 * i, 100, 120 + 20 * i, 100);
        assertTrue(map.getCameraPosition().zoom > zoom + 1);
        // In measure mode, two clicks give the distance between them.
        activity.findViewById(R.id.bouton_mesure).performClick();
        activity.onMapClick(CENTRE);
        activity.onMapClick(new LatLng(48.76, 2.35));
        // 0.01° of latitude along one meridian is about 1112 m.
        assertEquals(activity.getString(R.string.distance, 1112), activity.precisionText.getText().toString());
        // Measuring places no cursor.
        assertNull(activity.cursorMarker);
    }

    // ---- Rules and error paths

    @Test
    public void checkZone_forbiddenCirclesAndPolygonsAndOutsideTheZone() throws Exception {
        withZone();
        open();
        // Inside the forbidden circle: a message naming it.
        assertTrue(activity.checkZone(ORLY).contains("Orly"));
        // An allowed spot inside the zone gives null.
        assertNull(activity.checkZone(new LatLng(48.76, 2.34)));
        // North of the zone: the outside-zone message.
        assertEquals(activity.getString(R.string.hors_zone), activity.checkZone(new LatLng(48.9, 2.35)));
        // Lyon-Saint-Exupéry is a polygon (45.705-45.740 N, 5.060-5.110 E).
        assertTrue(activity.checkZone(new LatLng(45.72, 5.08)).contains("Lyon"));
        // This point is far from the working zone yet still named as the polygon, so forbidden
        // areas come first. Just east of the polygon the call still returns a message, as contains
        // does not fail, but it no longer names it.
        assertFalse(activity.checkZone(new LatLng(45.72, 5.12)).contains("Lyon"));
        // The point-in-polygon test behind it: inside 0, on the boundary 1, outside 2.
        java.util.List<Coordonnee> carre = java.util.Arrays.asList(new Coordonnee(0, 0), new Coordonnee(0, 1),
                new Coordonnee(1, 1), new Coordonnee(1, 0));
        // Unit square corners in order: (0.5, 0.5) is inside, (0, 0.5) on the left edge, (0.5,
        // 1.5) outside.
        assertEquals(0, IntervalSelector.locate(carre, 0.5, 0.5));
        assertEquals(1, IntervalSelector.locate(carre, 0.0, 0.5));
        assertEquals(2, IntervalSelector.locate(carre, 0.5, 1.5));
    }

    @Test
    public void heatmap_levelsAndCellsMakeTilesAndEmptyTilesAreNoTile() throws Exception {
        // Eleven points at 48.85,2.35 with values 0..10, and one far away.
        ByteBuffer b = ByteBuffer.allocate(12 * 12).order(ByteOrder.LITTLE_ENDIAN);
        // 12 bytes per point: three little-endian floats for latitude, longitude and value.
        for (int i = 0; i <= 10; i++) b.putFloat(48.85f).putFloat(2.35f + i * 0.002f).putFloat(i);
        b.putFloat(-33.9f).putFloat(151.2f).putFloat(5);
        // 12 × 12 = 144 bytes for twelve points.
        HeatmapTileProvider h = new HeatmapTileProvider(b.array());
        // Thresholds derived from the values: the first is 2 and the fifth is 9.
        assertEquals(2f, h.thresholds[0], 0);
        assertEquals(9f, h.thresholds[4], 0);
        // Zoom 12 tile holding 48.85, 2.35 (x = 2074, y = 1409): drawn; a tile whose cells hold no point: NO_TILE.
        Tile tile = h.getTile(2074, 1409, 12);
        // A 256 px tile with encoded image data.
        assertEquals(256, tile.width);
        assertTrue(tile.data.length > 0);
        // Two rows south, and the world corner, hold no point, so they give NO_TILE rather than an
        // empty image.
        assertSame(TileProvider.NO_TILE, h.getTile(2074, 1411, 12));
        assertSame(TileProvider.NO_TILE, h.getTile(0, 0, 12));
    }

    @Test
    public void error401SendsBackToLogin() throws Exception {
        // A token the server rejects.
        api.saveToken("perime");
        activity = Robolectric.buildActivity(CarteActivity.class).setup().get();
        // A 401 on load finishes the screen, opens login and clears the token.
        TestSupport.await(() -> activity.isFinishing());
        assertEquals(ConnexionActivity.class.getName(), started().getComponent().getClassName());
        assertNull(api.getToken());
    }

    @Test
    public void moveRefusedByTheServerPutsTheCircleBack() throws Exception {
        Cercle c = openWithACircle();
        edition();
        // Deleting the account and signing in as another user makes the server refuse changes to
        // this circle.
        call(cont -> api.deleteAccount(cont));
        api.saveToken(null);
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "Autre");
        MapPoint p = activity.pointMarkers.get(c.id);
        // The refusal shows a toast and puts both marker and circle back at the saved position.
        drag(new LatLng(c.latitude, c.longitude), new LatLng(48.77, 2.33));
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(new LatLng(c.latitude, c.longitude), p.marker.getPosition());
        assertEquals(new LatLng(c.latitude, c.longitude), p.circle.getCenter());
    }
}
