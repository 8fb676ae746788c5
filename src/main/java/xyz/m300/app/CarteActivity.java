/*
 * Shows a map of the account's work zone, its forbidden zones and the saved circles, and lets the
 * user place new circles from GPS, a single tap, or a cursor that is confirmed with the GPS
 * button. The map arrives asynchronously from getMapAsync, which triggers the first reload, so
 * methods that touch the map either guard against null or run only after that callback. The public
 * fields are shared state that the helper listeners and coroutine functions read and write,
 * including the position, type and precision of the pending cursor. A tap on the map goes through
 * onMapClick, which measures a distance, chooses a zone, places a circle at once, or moves the
 * cursor. The pass purchase stores the account in launchTask, and onResume compares it with the
 * current account when the user comes back.
 */
package xyz.m300.app;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.AccountStatusCoroutineKt;
import unnamed.ActivityLoadCoroutineKt;
import unnamed.ApiClient;
import unnamed.ApiException;
import unnamed.BridgeCoroutineKt;
import unnamed.CarteModeListener;
import unnamed.CarteZoneCoroutineKt;
import unnamed.Cercle;
import unnamed.Coordonnee;
import unnamed.ExpireClickListener;
import unnamed.IntervalSelector;
import unnamed.LocateGpsCoroutineKt;
import unnamed.MapDataLoader;
import unnamed.MapPoint;
import unnamed.PopulationLoader;
import unnamed.SaveNoteCoroutineKt;
import unnamed.SynchronizedLazy;
import unnamed.TouchHandler;
import unnamed.Zone;
import unnamed.ZoneDefaults;
import unnamed.ZoneInterdite;

// Carte des cercles : zone de travail, zones interdites, cercles posés au GPS ou au doigt,
// couche des habitants, compte et pass de zone.

public final class CarteActivity extends AppCompatActivity {

    /**
     * Created in onCreate. map stays null until the getMapAsync callback assigns it.
     */
    public ApiClient api;
    public FusedLocationProviderClient locationClient;
    public GoogleMap map;

    // Compte (GET /moi) et zones interdites.
    public Zone zoneInfo;
    /**
     * Each entry is a circle when both centre and rayonM are set, otherwise a polygon built from
     * points. checkZone and redrawOverlays both apply this same rule.
     */
    public List<ZoneInterdite> zones = new ArrayList<>();
    /**
     * Read only by updateBanner: a required zone pass without hasPass replaces the account status
     * with the pass title.
     */
    public boolean hasPass;

    // Cercles affichés, par id du cercle.
    public final Map<Long, MapPoint> pointMarkers = new LinkedHashMap<>();

    // Cercle provisoire pendant le choix de la zone, couche des habitants.
    public Circle zoneCircle;
    /**
     * The inhabitants layer. Unchecking the toggle removes it and sets it to null, so a later
     * check starts from nothing.
     */
    public TileOverlay zoneBorder;
    /**
     * Compared with the toggle's new state, so a change that leaves the state as it is does
     * nothing. It is cleared here when the layer is removed.
     */
    public boolean showHabitants;

    public MaterialButtonToggleGroup groupeMode;
    public View ligneEdition;
    public View boutonGps;
    public CompoundButton boutonHabitants;
    public TextView precisionText;
    public TextView bandeau;

    // Réglages de pose : mode édition, pose rapide, type des nouveaux cercles.
    public boolean gpsAvailable;
    /**
     * When true, a tap places a circle directly and the GPS button always locates. When false, a
     * tap moves a cursor and the GPS button confirms it.
     */
    public boolean fastGps;
    /**
     * Chooses the cursor icon: "en_cours" gives the in-progress marker, and any other value gives
     * the existing marker.
     */
    public String pointType = "en_cours";
    public boolean measureMode;

    // Curseur de pose et sa précision (null : position choisie à la main).
    public Marker cursorMarker;
    public Circle precisionCircle;
    public Double precision;
    public boolean manualPosition;

    // État du geste en cours (TouchHandler) : point d'appui, glissé, plusieurs doigts, marqueur tenu,
    // décalage doigt-marqueur, dernier centre des deux doigts.
    public float downX;
    public float downY;
    public boolean dragged;
    public boolean multiTouch;
    public Marker heldMarker;
    public Point screenPoint = new Point();
    public float lastCenterX;
    public float lastCenterY;

    // Pincement : zoom de la carte.
    public final SynchronizedLazy scaleDetector = new SynchronizedLazy(() -> new ScaleGestureDetector(this,
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Map zoom levels are powers of two, so the scale factor is converted with
                    // log2. A factor of 2 adds one level, and a factor of 0.5 removes one. The
                    // listener reads map, so pinching assumes the map is ready.
                    float zoom = map.getCameraPosition().zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                    map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                    return true;
                }
            }));

    // Compte avant l'achat d'un pass, comparé au retour dans l'application.
    public Zone accountBeforePurchase;
    // Premier point de la mesure en cours.
    public LatLng measureStart;
    /**
     * Holds both Circle and Polygon objects, so redrawOverlays can remove every drawn zone before
     * drawing them again.
     */
    private final List<Object> zoneShapes = new ArrayList<>();

    private static final String[] LOCATION_PERMISSIONS =
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    // Accès à la position demandé au bouton GPS : localise dès qu'une des deux permissions est accordée.
    private final ActivityResultLauncher<String[]> locationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), accordees -> {
                // One granted entry is enough, so coarse location alone still starts a locate.
                if (accordees.containsValue(true)) locate();
                else showToast(getString(R.string.gps_indisponible));
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_carte);
        api = new ApiClient(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        groupeMode = findViewById(R.id.groupe_mode);
        ligneEdition = findViewById(R.id.ligne_edition);
        boutonGps = findViewById(R.id.bouton_gps);
        boutonHabitants = findViewById(R.id.bouton_habitants);
        precisionText = findViewById(R.id.texte_precision);
        bandeau = findViewById(R.id.bandeau);

        // Each toggle group gets its own listener instance, and the second argument (0, 1 or 2)
        // tells them apart.
        groupeMode.addOnButtonCheckedListener(new CarteModeListener(this, 0));
        ((MaterialButtonToggleGroup) findViewById(R.id.groupe_vitesse)).addOnButtonCheckedListener(new CarteModeListener(this, 1));
        ((MaterialButtonToggleGroup) findViewById(R.id.groupe_type)).addOnButtonCheckedListener(new CarteModeListener(this, 2));

        boutonGps.setOnClickListener(v -> {
            // This matches the label chosen by updateGpsButton. With a cursor on the map in
            // non-fast mode, the button validates the cursor. Otherwise it locates, asking for
            // permission first if neither permission is granted.
            if (!fastGps && cursorMarker != null) addAtCursor();
            else if (hasLocationPermission()) locate();
            else locationPermissionLauncher.launch(LOCATION_PERMISSIONS);
        });
        boutonHabitants.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton bouton, boolean coche) {
                // This skips changes that match the current state, and any change made before the
                // map exists.
                if (coche == showHabitants || map == null) return;
                if (coche) {
                    // The toggle stays disabled while the layer loads, so repeated taps cannot
                    // start a second load.
                    bouton.setEnabled(false);
                    // The layer centres on the account's work zone when there is one, otherwise on
                    // the current camera target.
                    LatLng centre = zoneInfo != null && zoneInfo.zone != null
                            ? new LatLng(zoneInfo.zone.center.latitude, zoneInfo.zone.center.longitude)
                            : map.getCameraPosition().target;
                    PopulationLoader loader = new PopulationLoader(CarteActivity.this, centre, 12.0, this);
                    launch(loader::load);
                } else {
                    if (zoneBorder != null) zoneBorder.remove();
                    zoneBorder = null;
                    showHabitants = false;
                }
            }
        });
        ((CompoundButton) findViewById(R.id.bouton_mesure)).setOnCheckedChangeListener((b, coche) -> {
            measureMode = coche;
            // Turning measure mode on or off drops any half-finished measurement, so the next tap
            // starts a new one.
            measureStart = null;
        });
        findViewById(R.id.bouton_compte).setOnClickListener(v ->
                launch(c -> AccountStatusCoroutineKt.showAccountStatus(this, c)));
        bandeau.setOnClickListener(v -> {
            // A banner tap acts only when the account requires a zone pass.
            if (zoneInfo != null && Boolean.TRUE.equals(zoneInfo.zonePassRequired)) {
                launch(c -> AccountStatusCoroutineKt.loadZoneInfo(this, c));
            }
        });
        // Au-dessus de la carte, qui sinon prend chaque toucher ; hors édition TouchHandler les lui laisse.
        findViewById(R.id.couche_toucher).setOnTouchListener(new TouchHandler(this, 0));
        // gpsAvailable starts false, so the GPS button begins disabled.
        updateGpsButton();

        SupportMapFragment fragment = SupportMapFragment.newInstance();
        // commitNow attaches the fragment synchronously, so getMapAsync is called on an attached
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.carte, fragment).commitNow();
        fragment.getMapAsync(googleMap -> {
            map = googleMap;
            // The first load runs only once map is set, because the loaded data is drawn on it.
            reload();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retour de la page d'achat : un compte changé recharge la carte.
        Zone avant = accountBeforePurchase;
        if (avant != null) {
            // The field is cleared before the check is launched, so a later resume does not
            // compare again. The lambda captures the local copy instead.
            accountBeforePurchase = null;
            launch(c -> BridgeCoroutineKt.checkAccountChange(this, avant, c));
        }
    }

    /** Lance un travail suspendu dans lifecycleScope. */
    private void launch(Function1<Continuation<? super Unit>, Object> travail) {
        // Work runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, c) -> travail.invoke(c));
    }

    public void reload() {
        launch(c -> ActivityLoadCoroutineKt.loadCarteActivity(this, c));
    }

    /** Dessine la zone de travail (contour bleu) et les zones interdites (en rouge). */
    public static void redrawOverlays(CarteActivity activity) {
        GoogleMap map = activity.map;
        // Old shapes are removed even when map is null, so no stale zones remain referenced.
        for (Object forme : activity.zoneShapes) {
            if (forme instanceof Circle) ((Circle) forme).remove();
            else ((Polygon) forme).remove();
        }
        activity.zoneShapes.clear();
        if (map == null) return;
        Zone compte = activity.zoneInfo;
        if (compte != null && compte.zone != null) {
            // The work zone is drawn as an outline with zIndex -2, below the forbidden circles at
            // -1.
            activity.zoneShapes.add(map.addCircle(new CircleOptions()
                    .center(new LatLng(compte.zone.center.latitude, compte.zone.center.longitude))
                    .radius(compte.zone.radiusM).strokeColor(Color.BLUE).zIndex(-2)));
        }
        for (ZoneInterdite zone : activity.zones) {
            if (zone.centre != null && zone.rayonM != null) {
                // The fill uses alpha 80 out of 255, so the map shows through the red.
                activity.zoneShapes.add(map.addCircle(new CircleOptions()
                        .center(new LatLng(zone.centre.latitude, zone.centre.longitude)).radius(zone.rayonM)
                        .strokeColor(Color.RED).fillColor(Color.argb(80, 255, 0, 0)).zIndex(-1)));
            } else {
                PolygonOptions options = new PolygonOptions().strokeColor(Color.RED).fillColor(Color.argb(80, 255, 0, 0));
                for (Coordonnee point : zone.points) options.add(new LatLng(point.latitude, point.longitude));
                activity.zoneShapes.add(map.addPolygon(options));
            }
        }
    }

    /** Ajoute le marqueur (tag : id du cercle) et le cercle de précision d'un cercle. */
    public static void addPointMarker(CarteActivity activity, Cercle cercle) {
        LatLng position = new LatLng(cercle.latitude, cercle.longitude);
        Marker marker = activity.map.addMarker(new MarkerOptions().position(position)
                .icon(typeIcon(cercle.type)).title(cercle.nom));
        // The circle id stored as the tag is what pointOf uses to find the MapPoint again from a
        // marker.
        marker.setTag(cercle.id);
        // A circle with no precision gets radius 0, so only its marker is visible.
        Circle circle = activity.map.addCircle(new CircleOptions().center(position)
                .radius(cercle.precisionM != null ? cercle.precisionM : 0)
                .strokeColor(Color.DKGRAY).fillColor(Color.argb(40, 0, 0, 0)));
        activity.pointMarkers.put(cercle.id, new MapPoint(cercle, marker, circle));
    }

    /** Replace marqueurs et cercles sur les enregistrements du serveur. */
    public void refreshLayers() {
        // Markers are moved and updated in place from each cercle record, not recreated, so the
        // entries in pointMarkers stay valid.
        for (MapPoint point : pointMarkers.values()) {
            LatLng position = new LatLng(point.cercle.latitude, point.cercle.longitude);
            point.marker.setPosition(position);
            point.marker.setIcon(typeIcon(point.cercle.type));
            point.circle.setCenter(position);
            point.circle.setRadius(point.cercle.precisionM != null ? point.cercle.precisionM : 0);
        }
    }

    /** Bandeau : le message donné, sinon le statut du compte et le nombre de cercles. */
    public void updateBanner(String message) {
        // With no message and no account loaded, message stays null and the banner is set to empty
        // text.
        if (message == null && zoneInfo != null) {
            String statut = Boolean.TRUE.equals(zoneInfo.zonePassRequired) && !hasPass
                    ? getString(R.string.zone_pass_titre) : String.valueOf(zoneInfo.status);
            // A missing limit is shown as "∞". For example, 3 circles with no limit display as 3
            // and ∞.
            message = getString(R.string.bandeau_compte, statut, pointMarkers.size(),
                    zoneInfo.limit != null ? String.valueOf(zoneInfo.limit) : "∞");
        }
        bandeau.setText(message);
    }

    public boolean isFreeAccount() {
        // Only the exact status "gratuit" counts as free. A null account is not free.
        return zoneInfo != null && "gratuit".equals(zoneInfo.status);
    }

    public void showZonePassDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.zone_pass_titre).setMessage(R.string.zone_pass_texte)
                .setPositiveButton(R.string.acheter_pass, new ExpireClickListener(this, 2))
                .setNegativeButton(R.string.fermer, null).show();
    }

    /** Achat du pass hors de l'application ; le compte est comparé au retour (onResume). */
    public void launchTask() {
        // The account is recorded before the browser opens, and cleared again if no app can open
        // the link, so onResume compares only after a real purchase attempt.
        accountBeforePurchase = zoneInfo;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ZoneDefaults.API + "/pass")));
        } catch (ActivityNotFoundException e) {
            accountBeforePurchase = null;
            showToast(getString(R.string.pass_indisponible));
        }
    }

    public void goToLogin() {
        startActivity(new Intent(this, ConnexionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void handleError(ApiException e) {
        // A 401 means the session is no longer valid, so the user is sent to the login screen,
        // which clears the task. Any other error is only shown.
        if (e.getHttpStatus() == 401) goToLogin();
        else showToast(e.getMessage());
    }

    public static void handleError(CarteActivity activity, ApiException e) {
        activity.handleError(e);
    }

    /** Date ISO (2026-12-16T10:42:00) en jour/mois/année. */
    public String formatDateTime(String iso) {
        if (iso == null) return "?";
        try {
            // The input pattern stops at minutes, and parse(String) ignores trailing text, so
            // seconds or a suffix do not cause a failure.
            return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT).parse(iso));
        } catch (java.text.ParseException e) {
            // A value that does not match is returned unchanged rather than hidden.
            return iso;
        }
    }

    public static BitmapDescriptor typeIcon(String type) {
        return BitmapDescriptorFactory.fromResource("en_cours".equals(type)
                ? R.drawable.marqueur_en_cours : R.drawable.marqueur_existante);
    }

    /** null si le point est permis, sinon la raison du refus (zone interdite, bord compris ; hors zone). */
    public String checkZone(LatLng point) {
        for (ZoneInterdite zone : zones) {
            // Circle zones include their edge (<=). For polygons, any locate result other than 2
            // counts as inside.
            boolean dedans = zone.centre != null && zone.rayonM != null
                    ? distance(point, zone.centre.latitude, zone.centre.longitude) <= zone.rayonM
                    : IntervalSelector.locate(zone.points, point.latitude, point.longitude) != 2;
            // Forbidden zones are checked before the work zone, and the first zone that matches
            // names the refusal.
            if (dedans) return getString(R.string.zone_interdite, zone.nom);
        }
        if (zoneInfo != null && zoneInfo.zone != null && outsideZone(point)) return getString(R.string.hors_zone);
        return null;
    }

    private boolean outsideZone(LatLng point) {
        // The comparison is strict, so a point exactly on the work zone boundary counts as inside.
        return distance(point, zoneInfo.zone.center.latitude, zoneInfo.zone.center.longitude) > zoneInfo.zone.radiusM;
    }

    /** Distance en mètres (haversine). */
    public static double distance(LatLng a, double latitude, double longitude) {
        double dLat = Math.toRadians(latitude - a.latitude), dLng = Math.toRadians(longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 6371000 is the mean Earth radius in metres. A latitude difference of 0.001° gives about
        // 6371000 × 0.00001745 ≈ 111 m.
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public void resetCursor() {
        // This does not refresh the GPS button label. Callers such as addAtCursor call
        // updateGpsButton afterwards.
        if (cursorMarker != null) cursorMarker.remove();
        if (precisionCircle != null) precisionCircle.remove();
        cursorMarker = null;
        precisionCircle = null;
        precision = null;
        precisionText.setText("");
    }

    public void updateGpsButton() {
        // The button is enabled only while gpsAvailable is true, and its label follows the same
        // condition that its click handler checks.
        boutonGps.setEnabled(gpsAvailable);
        ((TextView) boutonGps).setText(!fastGps && cursorMarker != null ? R.string.valider_point : R.string.position_gps);
    }

    private boolean hasLocationPermission() {
        for (String permission : LOCATION_PERMISSIONS) {
            // Either permission is enough to locate.
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    private void locate() {
        // The button is disabled for the duration of the locate request, so a second request
        // cannot start.
        boutonGps.setEnabled(false);
        launch(c -> LocateGpsCoroutineKt.locateGps(this, c));
    }

    private void addAtCursor() {
        LatLng position = cursorMarker.getPosition();
        // A refused position leaves the cursor in place, so the user can move it and try again.
        String refus = checkZone(position);
        if (refus != null) {
            showToast(refus);
            return;
        }
        // The precision is saved before resetCursor sets it to null, so the new circle still
        // receives it.
        Double precisionCurseur = precision;
        resetCursor();
        updateGpsButton();
        launch(new MapDataLoader(this, position, precisionCurseur, "")::load);
    }

    /** Le marqueur sous le point de l'écran : plus de marge pour un simple toucher. */
    public Marker findMarkerAt(float x, float y, boolean toucher) {
        if (map == null) return null;
        // A plain tap gets a wider margin than a drag. For example, at density 2.0 the margin is
        // 64 px for a tap and 48 px for a drag.
        float marge = dpToPx(toucher ? 32 : 24);
        Marker trouve = null;
        double meilleure = Double.MAX_VALUE;
        List<Marker> candidats = new ArrayList<>();
        // The cursor is a candidate first. With equal distances the strict < keeps the earlier
        // marker, so the cursor wins a tie.
        if (cursorMarker != null) candidats.add(cursorMarker);
        for (MapPoint point : pointMarkers.values()) candidats.add(point.marker);
        for (Marker marker : candidats) {
            Point ecran = map.getProjection().toScreenLocation(marker.getPosition());
            double d = Math.hypot(ecran.x - x, ecran.y - y);
            // The nearest marker within the margin wins. If none is within the margin, the method
            // returns null.
            if (d <= marge && d < meilleure) {
                meilleure = d;
                trouve = marker;
            }
        }
        return trouve;
    }

    public float dpToPx(int dp) {
        // For example, 24 dp at density 3.0 is 72 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    /** Centre des doigts posés. */
    public static Pair<Float, Float> centroid(MotionEvent event) {
        float x = 0, y = 0;
        int n = event.getPointerCount();
        for (int i = 0; i < n; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // This is the mean of all pointer positions. For example, fingers at (100, 200) and (300,
        // 400) give (200, 300).
        return new Pair<>(x / n, y / n);
    }

    private MapPoint pointOf(Marker marker) {
        Object tag = marker.getTag();
        // The cursor marker has no Long tag, so it maps to null here. Callers then treat it as not
        // being a saved circle.
        return tag instanceof Long ? pointMarkers.get(tag) : null;
    }

    /** Remet un marqueur (et son cercle) à la place enregistrée. */
    public void snapMarkerToPoint(Marker marker) {
        MapPoint point = pointOf(marker);
        if (point == null) return;
        LatLng position = new LatLng(point.cercle.latitude, point.cercle.longitude);
        // The circle is moved with the marker, so the two stay together.
        marker.setPosition(position);
        point.circle.setCenter(position);
    }

    /** Toucher d'un cercle : nom, note et type à modifier, ou suppression. */
    public void selectMarker(Marker marker) {
        MapPoint point = pointOf(marker);
        if (point == null) return;
        View vue = getLayoutInflater().inflate(R.layout.dialog_cercle, null);
        EditText nom = vue.findViewById(R.id.champ_nom);
        EditText note = vue.findViewById(R.id.champ_note);
        RadioGroup choixType = vue.findViewById(R.id.choix_type);
        nom.setText(point.cercle.nom);
        note.setText(point.cercle.note);
        // Any type other than "en_cours" preselects the "existante" choice.
        choixType.check("en_cours".equals(point.cercle.type) ? R.id.radio_en_cours : R.id.radio_existante);
        new AlertDialog.Builder(this).setTitle(R.string.cercle_titre).setView(vue)
                .setPositiveButton(R.string.enregistrer, (d, w) -> {
                    // Only these two values are ever sent, whatever type the circle had before.
                    String type = choixType.getCheckedRadioButtonId() == R.id.radio_en_cours ? "en_cours" : "existante";
                    launch(c -> SaveNoteCoroutineKt.saveNote(this, nom, note, type, point, c));
                })
                .setNeutralButton(R.string.supprimer, (d, w) -> launch(c -> BridgeCoroutineKt.deleteCircle(this, point, c)))
                .setNegativeButton(R.string.fermer, null).show();
    }

    /** Toucher de la carte vide : mesure, choix de la zone, pose rapide ou curseur. */
    public void onMapClick(LatLng position) {
        if (measureMode) {
            // The first tap stores the start point. The second tap shows the distance in whole
            // metres and clears the start, so the third tap begins a new measurement.
            if (measureStart == null) measureStart = position;
            else {
                precisionText.setText(getString(R.string.distance,
                        Math.round(distance(measureStart, position.latitude, position.longitude))));
                measureStart = null;
            }
            return;
        }
        // A non-free account with no zone yet, or a tap outside its zone, goes to zone selection
        // instead of placing a circle. Free accounts and accounts not yet loaded skip this step.
        if (zoneInfo != null && !isFreeAccount() && (zoneInfo.zone == null || outsideZone(position))) {
            chooseZone(position);
            return;
        }
        if (fastGps) {
            String refus = checkZone(position);
            // In fast mode a refused point only shows the reason. An accepted point is sent at
            // once with no precision.
            if (refus != null) showToast(refus);
            else launch(new MapDataLoader(this, position, null, "")::load);
            return;
        }
        if (cursorMarker == null) {
            // The first tap creates the cursor, and later taps only move it, so at most one cursor
            // exists.
            cursorMarker = map.addMarker(new MarkerOptions().position(position).icon(typeIcon(pointType)));
        } else cursorMarker.setPosition(position);
        // A hand-placed position has no GPS accuracy, so any previous precision circle and value
        // are dropped.
        if (precisionCircle != null) precisionCircle.remove();
        precisionCircle = null;
        precision = null;
        manualPosition = true;
        precisionText.setText(R.string.precision_manuelle);
        // The button switches to validating the cursor, because cursorMarker is now set.
        updateGpsButton();
    }

    /** Zone de travail de 10 km autour du point : essai ou confirmation. */
    private void chooseZone(LatLng position) {
        // Only one preview circle is kept. A new choice replaces the previous one, and the 10000 m
        // radius matches the 10 km zone.
        if (zoneCircle != null) zoneCircle.remove();
        zoneCircle = map.addCircle(new CircleOptions().center(position).radius(10000)
                .strokeColor(Color.BLUE).fillColor(Color.argb(40, 0, 0, 255)));
        new AlertDialog.Builder(this).setTitle(R.string.zone_titre).setMessage(R.string.zone_choisir)
                .setPositiveButton(R.string.zone_confirmer, (d, w) ->
                        launch(c -> CarteZoneCoroutineKt.loadCarteZone(this, true, position, map, c)))
                .setNeutralButton(R.string.zone_essayer, (d, w) ->
                        launch(c -> CarteZoneCoroutineKt.loadCarteZone(this, false, position, map, c)))
                .setNegativeButton(R.string.annuler, (d, w) -> d.cancel())
                .setOnCancelListener(d -> {
                    // Cancelling, by the button or by dismissing the dialog, removes the preview
                    // circle. The other buttons leave it for loadCarteZone.
                    if (zoneCircle != null) zoneCircle.remove();
                    zoneCircle = null;
                })
                .show();
    }
}
