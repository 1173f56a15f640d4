/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.Polyline), which no registry serves
 * at that API. A line the stand-in GoogleMap keeps in its list until remove(); nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;
    private final float mZIndex;
    private final Collection<Polyline> mShownOn;

    /** Made by GoogleMap.addPolyline; shownOn is the map's list of lines. */
    public Polyline(PolylineOptions options, Collection<Polyline> shownOn) {
        mPoints = new ArrayList<>(options.getPoints());
        mColor = options.getColor();
        mWidth = options.getWidth();
        mZIndex = options.getZIndex();
        mShownOn = shownOn;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void remove() {
        mShownOn.remove(this);
    }
}
