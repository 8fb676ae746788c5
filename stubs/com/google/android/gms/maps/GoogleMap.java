// Stands in for Google Maps (com.google.android.gms.maps.GoogleMap): keeps what is drawn (markers, circles,
// polygons, tile overlays) and the camera, so runs and tests can read them; nothing is rendered.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    public final List<Polygon> polygons = new ArrayList<>();
    public final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);

    public GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(markers, new Marker(markers, options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(circles, new Circle(circles, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(polygons, new Polygon(polygons));
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return add(tileOverlays, new TileOverlay(tileOverlays, options));
    }

    private static <T> T add(List<T> list, T item) {
        list.add(item);
        return item;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(this);
    }

    /** No animation here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The view's size in pixels; 256 dp while it is not laid out. */
    int getWidth() {
        return view.getWidth() > 0 ? view.getWidth() : (int) (256 * getDensity());
    }

    int getHeight() {
        return view.getHeight() > 0 ? view.getHeight() : (int) (256 * getDensity());
    }

    float getDensity() {
        return view.getResources().getDisplayMetrics().density;
    }
}
