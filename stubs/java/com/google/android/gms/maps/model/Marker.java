/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.Marker), which no registry serves at
 * that API. A marker the stand-in GoogleMap keeps in its list until remove(); nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final Collection<Marker> mShownOn;

    /** Made by GoogleMap.addMarker; shownOn is the map's list of markers. */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mShownOn = shownOn;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mShownOn.remove(this);
    }
}
