/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.SupportMapFragment), which no registry
 * serves at that API (later versions sit on androidx and dropped getMap()). A support-library fragment whose view
 * is an empty frame and whose getMap() gives the stand-in GoogleMap, which draws nothing.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap(inflater.getContext());
        }
        return new FrameLayout(inflater.getContext());
    }

    /** The map, once the fragment's view has been made (null before, as with the real fragment). */
    public final GoogleMap getMap() {
        return mMap;
    }
}
