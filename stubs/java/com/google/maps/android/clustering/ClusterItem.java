/*
 * Stand-in for android-maps-utils 0.4.3 (com.google.maps.android.clustering.ClusterItem), replaced because the
 * library only runs over the real Play services maps. An item the stand-in ClusterManager groups; nothing is drawn.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();
}
