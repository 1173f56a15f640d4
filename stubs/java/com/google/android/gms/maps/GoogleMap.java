/*
 * Stand-in for Google Play services maps 8.x (com.google.android.gms.maps.GoogleMap), which no registry serves at
 * that API and which needs the Play services app and a GL surface to run. This map draws nothing and loads no
 * tiles: it keeps the markers, polygons, lines, tile overlays, map type, UI settings and camera the app sets,
 * works out the visible region from the camera with the Web Mercator projection, and calls the app's listeners.
 * Camera moves take effect at once; as with the real (animated) map, the camera-change listener and the move's
 * callback are called afterwards from the main looper. The perform*Click methods stand in for the user's taps.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    private static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Width of the whole world, in dp, at zoom 0. */
    private static final double WORLD_DP = 256.0;
    /** The Web Mercator projection stops at this latitude. */
    private static final double MAX_LATITUDE = 85.05112878;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final float mDensity;
    private final double mWidthDp;
    private final double mHeightDp;

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private int mMapType = MAP_TYPE_NORMAL;

    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int mCameraMoveCount;
    private CancelableCallback mPendingCallback;

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    /** Made by SupportMapFragment; the map is taken to fill the screen of the context. */
    GoogleMap(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mDensity = metrics.density > 0 ? metrics.density : 1f;
        mWidthDp = Math.max(1, metrics.widthPixels / mDensity);
        mHeightDp = Math.max(1, metrics.heightPixels / mDensity);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons);
        mPolygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        mTileOverlays.add(overlay);
        return overlay;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(mPolygons);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(mPolylines);
    }

    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(mTileOverlays);
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public float getMaxZoomLevel() {
        // This is fixed at 21 here; the real map's maximum depends on the map type and on the
        // place the camera shows.
        return MAX_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored: the camera jumps at once, while the real map animates over that
        // time.
        moveCamera(update, callback);
    }

    public Projection getProjection() {
        double worldDp = WORLD_DP * Math.pow(2, mCameraPosition.zoom);
        LatLng target = mCameraPosition.target;
        double lngSpan = mWidthDp / worldDp * 360.0;
        double halfY = mHeightDp / worldDp * Math.PI;
        double centerY = mercatorY(target.latitude);
        double west = lngSpan >= 360.0 ? -180.0 : target.longitude - lngSpan / 2;
        double east = lngSpan >= 360.0 ? 179.999999 : target.longitude + lngSpan / 2;
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(latitudeOf(centerY - halfY), west),
                new LatLng(latitudeOf(centerY + halfY), east));
        return new Projection(new VisibleRegion(bounds));
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** Stands in for a tap on the map at the given point. */
    public void performMapClick(LatLng point) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    /** Stands in for a tap on a marker of this map; true if the app's listener consumed it. */
    public boolean performMarkerClick(Marker marker) {
        if (!mMarkers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map");
        }
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    /** Stands in for a tap on the info window of a marker of this map. */
    public void performInfoWindowClick(Marker marker) {
        if (!mMarkers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map");
        }
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** The camera position that shows the whole rectangle, paddingPx free on each side. */
    CameraPosition positionFitting(LatLngBounds bounds, int paddingPx) {
        double paddingDp = paddingPx / mDensity;
        double widthDp = Math.max(1, mWidthDp - 2 * paddingDp);
        double heightDp = Math.max(1, mHeightDp - 2 * paddingDp);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double southY = mercatorY(bounds.southwest.latitude);
        double northY = mercatorY(bounds.northeast.latitude);
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, log2(widthDp * 360.0 / (WORLD_DP * lngSpan)));
        }
        if (northY > southY) {
            zoom = Math.min(zoom, log2(heightDp * 2 * Math.PI / (WORLD_DP * (northY - southY))));
        }
        LatLng center = new LatLng(latitudeOf((southY + northY) / 2), bounds.southwest.longitude + lngSpan / 2);
        return CameraPosition.fromLatLngZoom(center, (float) zoom);
    }

    private void moveCamera(CameraUpdate update, CancelableCallback callback) {
        if (mPendingCallback != null) {
            // a new move stops the one still under way
            CancelableCallback stopped = mPendingCallback;
            mPendingCallback = null;
            stopped.onCancel();
        }
        CameraPosition position = update.resolve(this);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        mCameraPosition = CameraPosition.fromLatLngZoom(position.target, zoom);
        mPendingCallback = callback;
        final int move = ++mCameraMoveCount;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (move != mCameraMoveCount) {
                    return; // a later move took over; it reports the camera
                }
                CancelableCallback finished = mPendingCallback;
                mPendingCallback = null;
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(mCameraPosition);
                }
                if (finished != null) {
                    finished.onFinish();
                }
            }
        });
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
