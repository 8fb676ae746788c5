// Stands in for Google Maps (com.google.android.gms.maps.model.TileProvider): supplies tiles by x, y, zoom.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned when there is nothing to draw on a tile. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
