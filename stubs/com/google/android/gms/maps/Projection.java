// Stands in for Google Maps (com.google.android.gms.maps.Projection): screen <-> map points in Web Mercator
// at the map's camera and view size (256 dp per tile).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final GoogleMap map;
    private final CameraPosition camera;

    Projection(GoogleMap map) {
        this.map = map;
        this.camera = map.getCameraPosition();
    }

    public Point toScreenLocation(LatLng point) {
        double world = worldSize(map, camera.zoom);
        double dx = (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * world;
        double dy = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world;
        return new Point((int) Math.round(map.getWidth() / 2.0 + dx), (int) Math.round(map.getHeight() / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(map, camera.zoom);
        double x = mercatorX(camera.target.longitude) + (point.x - map.getWidth() / 2.0) / world;
        double y = mercatorY(camera.target.latitude) + (point.y - map.getHeight() / 2.0) / world;
        return toLatLng(x, y);
    }

    /** Width of the whole world in pixels at a zoom. */
    static double worldSize(GoogleMap map, float zoom) {
        return 256.0 * map.getDensity() * Math.pow(2, zoom);
    }

    /** 0..1 from west to east. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 from north to south. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double longitude = x * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, longitude);
    }
}
