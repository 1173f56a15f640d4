/*
 * Stand-in for android-maps-utils 0.4.3 (com.google.maps.android.clustering.ClusterManager), replaced because the
 * library only runs over the real Play services maps. It keeps the app's items; cluster() groups those lying within
 * 100dp of each other at the map's zoom (a simple grid) and, from the main looper as the real one does from its
 * background task, hands the groups to the renderer. As the map's camera, marker and info-window listener it
 * re-clusters when the zoom changes and passes taps on to the app's listeners. Nothing is drawn.
 */
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private static final double CLUSTER_DISTANCE_DP = 100;
    private static final double WORLD_DP = 256;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap mMap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<T> mItems = new ArrayList<>();
    private ClusterRenderer<T> mRenderer;
    private boolean mClusterPending;
    private float mClusteredZoom = -1;

    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        mRenderer.onRemove();
        mRenderer = renderer;
        cluster();
    }

    public void addItem(T item) {
        synchronized (mItems) {
            mItems.add(item);
        }
    }

    public void clearItems() {
        synchronized (mItems) {
            mItems.clear();
        }
    }

    /** Groups the items again and has the renderer show the groups (from the main looper). */
    public void cluster() {
        // Calls made before the posted run share it. The library instead cancels any clustering
        // task still running and starts a new one.
        if (mClusterPending) {
            return;
        }
        mClusterPending = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mClusterPending = false;
                mClusteredZoom = mMap.getCameraPosition().zoom;
                mRenderer.onClustersChanged(makeClusters(mClusteredZoom));
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraPosition.zoom != mClusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        if (item != null) {
            return mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = mRenderer.getCluster(marker);
        return cluster != null && mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        if (item != null && mOnClusterItemInfoWindowClickListener != null) {
            mOnClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mOnClusterItemInfoWindowClickListener = listener;
    }

    /** Puts each item into the square of CLUSTER_DISTANCE_DP (at the given zoom) that its position falls in. */
    private Set<Cluster<T>> makeClusters(float zoom) {
        double worldDp = WORLD_DP * Math.pow(2, zoom);
        Map<String, GridCluster<T>> cells = new LinkedHashMap<>();
        synchronized (mItems) {
            for (T item : mItems) {
                LatLng position = item.getPosition();
                double x = (position.longitude + 180.0) / 360.0 * worldDp;
                double sinLat = Math.sin(Math.toRadians(position.latitude));
                double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldDp;
                // This is a fixed grid, not the library's distance search, so two items 1dp apart
                // on either side of a cell edge stay in separate clusters.
                String cell = (long) Math.floor(x / CLUSTER_DISTANCE_DP) + ":" + (long) Math.floor(y / CLUSTER_DISTANCE_DP);
                GridCluster<T> cluster = cells.get(cell);
                if (cluster == null) {
                    cluster = new GridCluster<>();
                    cells.put(cell, cluster);
                }
                cluster.mItems.add(item);
            }
        }
        return new LinkedHashSet<Cluster<T>>(cells.values());
    }

    /** A group of items; its position is the mean of theirs. */
    private static class GridCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> mItems = new ArrayList<>();

        /**
         * The position is the mean of the items. The library's clusters sit at the item each one
         * grew from.
         */
        @Override
        public LatLng getPosition() {
            double lat = 0;
            double lng = 0;
            for (T item : mItems) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / mItems.size(), lng / mItems.size());
        }

        @Override
        public Collection<T> getItems() {
            return mItems;
        }

        @Override
        public int getSize() {
            return mItems.size();
        }
    }
}
