/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.TileOverlay), which no registry
 * serves at that API. A tile layer the stand-in GoogleMap keeps; it fetches, caches and draws no tiles.
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileProvider mTileProvider;
    private boolean mVisible = true;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(TileOverlayOptions options) {
        mTileProvider = options.getTileProvider();
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /** No tile was ever fetched, so there is no cache to clear. */
    public void clearTileCache() {
    }
}
