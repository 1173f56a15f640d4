/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.TileProvider), which no registry
 * serves at that API. The interface the app's tile source implements; the stand-in map draws nothing, so it never
 * asks for tiles itself.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned when there is no tile at a place. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
