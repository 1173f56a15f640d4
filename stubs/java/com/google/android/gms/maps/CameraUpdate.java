/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.CameraUpdate), which no registry serves at
 * that API. It says where the stand-in map's camera should go: a given position, a point at a zoom, or a rectangle
 * to fit; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mPaddingPx;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
        mBounds = null;
        mPaddingPx = 0;
    }

    CameraUpdate(LatLngBounds bounds, int paddingPx) {
        mPosition = null;
        mBounds = bounds;
        mPaddingPx = paddingPx;
    }

    /** The camera position this update gives on the given map. */
    CameraPosition resolve(GoogleMap map) {
        if (mBounds != null) {
            // The rectangle is fitted into the whole screen, not into the map view's own size.
            return map.positionFitting(mBounds, mPaddingPx);
        }
        return mPosition;
    }
}
