/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.Projection), which no registry serves at
 * that API. It tells which part of the world the stand-in map's camera would show when it was asked; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion mVisibleRegion;

    Projection(VisibleRegion visibleRegion) {
        mVisibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }
}
