// Stands in for Google Maps (com.google.android.gms.maps.CameraUpdateFactory), in Web Mercator.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(map -> new CameraPosition(target, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> new CameraPosition(map.getCameraPosition().target, zoom));
    }

    /** Moves the camera by a number of screen pixels. */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(map -> {
            CameraPosition camera = map.getCameraPosition();
            double world = Projection.worldSize(map, camera.zoom);
            double x = Projection.mercatorX(camera.target.longitude) * world + xPixel;
            double y = Projection.mercatorY(camera.target.latitude) * world + yPixel;
            return new CameraPosition(Projection.toLatLng(x / world, y / world), camera.zoom);
        });
    }

    /** Fits the bounds into the map's size less the padding on each side, up to zoom 21. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            double west = Projection.mercatorX(bounds.southwest.longitude);
            double east = Projection.mercatorX(bounds.northeast.longitude);
            double north = Projection.mercatorY(bounds.northeast.latitude);
            double south = Projection.mercatorY(bounds.southwest.latitude);
            double unit = Projection.worldSize(map, 0);
            // Google Maps throws IllegalStateException for this update while the map has no size
            // yet; this stub instead treats a zero-size map as one pixel wide and high and still
            // moves.
            double width = Math.max(1, map.getWidth() - 2 * padding);
            double height = Math.max(1, map.getHeight() - 2 * padding);
            double zoomX = east > west ? Math.log(width / ((east - west) * unit)) / Math.log(2) : 21;
            double zoomY = south > north ? Math.log(height / ((south - north) * unit)) / Math.log(2) : 21;
            float zoom = (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
            return new CameraPosition(Projection.toLatLng((west + east) / 2, (north + south) / 2), zoom);
        });
    }
}
