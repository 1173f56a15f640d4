/*
 * Stand-in for android-maps-utils 0.4.3 (com.google.maps.android.clustering.Cluster), replaced because the library
 * only runs over the real Play services maps. A group of items lying close together; nothing is drawn.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
