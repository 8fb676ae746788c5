// Stands in for Google Maps (com.google.android.gms.maps.model.Tile): one image tile (PNG bytes).
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.data = data;
    }
}
