/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.TileOverlay), which no registry
 * serves at that API. A tile layer the stand-in GoogleMap keeps; it fetches, caches and draws no tiles by itself:
 * fetchTile() stands in for the map asking the layer's provider for a tile it is about to draw.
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

    /** The tile the layer's provider gives for that place and zoom, as the map would ask for it to draw it. */
    public Tile fetchTile(int x, int y, int zoom) {
        return mTileProvider.getTile(x, y, zoom);
    }

    /** No tile was ever fetched, so there is no cache to clear. */
    public void clearTileCache() {
    }
}
