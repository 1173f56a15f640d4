/*
 * Cluster renderer for booth markers that draws each booth as a text bubble showing its name, and
 * stops clustering at the map's maximum zoom. The constructor registers a zoom listener on the
 * ObservableClusterManager; the listener writes the current and maximum zoom into two volatile
 * fields that shouldRenderAsCluster reads.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import me.welretor.WelreTorApplication;

class BoothRenderer extends DefaultClusterRenderer<LocationViewModel> {
    /**
     * Groups smaller than this are always drawn as separate markers.
     */
    private static final int MINIMUM_CLUSTER_SIZE = 5;
    /**
     * Starts at 0 against a max of 1, so clustering is allowed until the first camera change
     * reports real values.
     */
    private volatile float mCurrentZoom = 0;
    private volatile float mMaxZoom = 1;
    private IconGenerator mIconGenerator;

    BoothRenderer(Context context, GoogleMap map, MapsFragment.ObservableClusterManager clusterManager) {
        super(context, map, clusterManager);
        clusterManager.setZoomListener(new MapsFragment.ObservableClusterManager.ZoomListener() {
            @Override
            public void onCameraChanged(float currentZoom, float maxZoom) {
                mCurrentZoom = currentZoom;
                mMaxZoom = maxZoom;
            }
        });

        mIconGenerator = new IconGenerator(WelreTorApplication.getInstance());
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // For example, 6 booths at zoom 18 with a max of 21 form a cluster, but at zoom 21 they
        // are drawn separately, and 4 booths never cluster.
        return !(mCurrentZoom >= mMaxZoom) && cluster.getSize() >= MINIMUM_CLUSTER_SIZE;
    }

    @Override
    protected void onBeforeClusterItemRendered(LocationViewModel locationViewModel, MarkerOptions markerOptions) {
        // Items without a booth name keep the default marker icon.
        if (locationViewModel != null && locationViewModel.boothName != null) {
            Bitmap bmp = mIconGenerator.makeIcon(locationViewModel.boothName);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
        }
    }
}
