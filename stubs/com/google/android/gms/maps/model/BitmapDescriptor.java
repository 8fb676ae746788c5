// Stands in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptor): names the image of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** The drawable resource shown by the marker. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
