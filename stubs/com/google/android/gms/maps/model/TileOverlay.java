// Stands in for Google Maps (com.google.android.gms.maps.model.TileOverlay): a layer of tiles on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileOverlayOptions options;

    public TileOverlay(List<TileOverlay> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public TileProvider getTileProvider() {
        return options.tileProvider;
    }

    public void remove() {
        owner.remove(this);
    }
}
