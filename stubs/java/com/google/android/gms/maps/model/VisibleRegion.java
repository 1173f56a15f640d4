/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.VisibleRegion), which no registry
 * serves at that API. The part of the world the stand-in map's camera would show; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    /**
     * This holds only the bounds; the real class also has four corner points.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
