/*
 * Map fragment that hands its GoogleMap to a registered listener once the hosting activity has
 * been created.
 */
package me.welretor.ui.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class DDSupportMapFragment extends SupportMapFragment {

    interface OnMapCreatedListener {
        public void onMapCreated(GoogleMap map);
    }

    public OnMapCreatedListener getMapCreatedListner() {
        return mapCreatedListner;
    }

    public void setMapCreatedListner(OnMapCreatedListener mapCreatedListner) {
        this.mapCreatedListner = mapCreatedListner;
    }

    private OnMapCreatedListener mapCreatedListner;

    public DDSupportMapFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map is delivered only if a listener was set before this callback; setting one
        // afterwards never triggers delivery.
        if (getMapCreatedListner() != null) {
            GoogleMap map = getMap();
            getMapCreatedListner().onMapCreated(map);
        }
    }
}
