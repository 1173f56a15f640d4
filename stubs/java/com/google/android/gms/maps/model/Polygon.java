/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.model.Polygon), which no registry serves at
 * that API. A polygon the stand-in GoogleMap keeps in its list until remove(); nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {

    private final List<LatLng> mPoints;
    private final int mFillColor;
    private final int mStrokeColor;
    private final float mZIndex;
    private final Collection<Polygon> mShownOn;

    /** Made by GoogleMap.addPolygon; shownOn is the map's list of polygons. */
    public Polygon(PolygonOptions options, Collection<Polygon> shownOn) {
        mPoints = new ArrayList<>(options.getPoints());
        mFillColor = options.getFillColor();
        mStrokeColor = options.getStrokeColor();
        mZIndex = options.getZIndex();
        mShownOn = shownOn;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void remove() {
        mShownOn.remove(this);
    }
}
