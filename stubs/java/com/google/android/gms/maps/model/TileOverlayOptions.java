/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.TileOverlayOptions), which no
 * registry serves at that API. It collects the tile source the app sets; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    private TileProvider mTileProvider;

    public TileOverlayOptions() {
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return mTileProvider;
    }
}
