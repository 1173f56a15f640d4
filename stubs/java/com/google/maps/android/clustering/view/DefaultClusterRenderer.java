/*
 * Stand-in for android-maps-utils 0.4.3 (com.google.maps.android.clustering.view.DefaultClusterRenderer), replaced
 * because the library only runs over the real Play services maps. It adds one marker to the stand-in map for each
 * cluster that shouldRenderAsCluster accepts and one per item of the others (after onBeforeClusterItemRendered),
 * without animation; the map draws nothing.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private static final int MIN_CLUSTER_SIZE = 4;

    private final GoogleMap mMap;
    private final Map<Marker, Cluster<T>> mClusterMarkers = new HashMap<>();
    private final Map<Marker, T> mItemMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    /** By default a group of more than four items is shown as one cluster marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    /** Called before the marker of a single item is added; subclasses set its icon or title. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        onRemove();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                // This is a plain marker. The stub has no onBeforeClusterRendered hook, while the
                // library lets subclasses set a cluster marker's icon before adding it.
                Marker marker = mMap.addMarker(new MarkerOptions().position(cluster.getPosition()));
                mClusterMarkers.put(marker, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, markerOptions);
                    mItemMarkers.put(mMap.addMarker(markerOptions), item);
                }
            }
        }
    }

    @Override
    public void onRemove() {
        for (Marker marker : mClusterMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : mItemMarkers.keySet()) {
            marker.remove();
        }
        mClusterMarkers.clear();
        mItemMarkers.clear();
    }

    @Override
    public Cluster<T> getCluster(Marker marker) {
        return mClusterMarkers.get(marker);
    }

    @Override
    public T getClusterItem(Marker marker) {
        return mItemMarkers.get(marker);
    }
}
