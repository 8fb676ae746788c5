// Stands in for Google Maps (com.google.android.gms.maps.model.Polygon): a polygon kept in the map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> owner;

    public Polygon(List<Polygon> owner) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
