/*
 * Stand-in for android-maps-utils 0.4.3 (com.google.maps.android.clustering.view.ClusterRenderer), replaced because
 * the library only runs over the real Play services maps. What the stand-in ClusterManager asks of a renderer: put
 * markers for the clusters on the map, take them off, and say which cluster or item a marker stands for.
 */
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {

    /** Replaces the renderer's markers with markers for these clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** Takes the renderer's markers off the map. */
    void onRemove();

    /** The cluster shown by this marker, or null. */
    Cluster<T> getCluster(Marker marker);

    /** The single item shown by this marker, or null. */
    T getClusterItem(Marker marker);
}
