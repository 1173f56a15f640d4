/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.CameraUpdateFactory), which no registry
 * serves at that API. It makes the camera moves the app asks the stand-in map for; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    /** Fits the rectangle into the map, leaving padding pixels free on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // This never fails, while the real call throws if the map has not been laid out yet.
        return new CameraUpdate(bounds, padding);
    }
}
