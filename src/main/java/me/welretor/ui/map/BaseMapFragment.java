/*
 * Base fragment that shows a custom tiled map on Google Maps with no base map and keeps the camera
 * over the tiled area. onAttach stores the context, onCreateView builds the ResolutionTileManager,
 * and onMapCreated uses it to derive the tile grid scale, the MapPositionProvider and the map's
 * lat/lng bounds before animating to the start position. Each camera change is routed to
 * baseOnCameraChange, which enforces a minimum zoom and pulls the view back over the bounds.
 * createMapTiles creates one tile overlay per map level id, caches it in mTiledOverlayHashMap and
 * shows only the requested level. Subclasses override the layout, start position, level id and
 * camera animation hooks.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.MapLevel;
import me.welretor.ui.BaseFragment;

import org.apache.commons.lang3.StringUtils;

public class BaseMapFragment extends BaseFragment implements DDSupportMapFragment.OnMapCreatedListener {

    /**
     * Divisor used when computing originXY in onMapCreated.
     */
    protected static final int SCALE_FACTOR = 1000;
    /**
     * Zoom below this is raised back to it by baseOnCameraChange.
     */
    protected static final float MAPS_MINIMUM_ZOOM_LEVEL = 17.5f;

    protected Context mContext;

    protected MapPositionProvider mMapPositionProvider;

    protected LatLngBounds mMapLatLngBounds;
    protected LatLng mMapNEBound;
    protected LatLng mMapSWBound;

    protected GoogleMap mGoogleMap;
    /**
     * One overlay per level id; emptied in onMapCreated because overlays belong to the previous
     * map instance.
     */
    protected Map<String, TileOverlay> mTiledOverlayHashMap = new HashMap<>();

    private ResolutionTileManager mResolutionTileManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here, after onAttach has set mContext, because onMapCreated depends on it.
        mResolutionTileManager = new ResolutionTileManager(mContext);
        return inflater.inflate(getLayoutIdToInflate(), container, false);
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        // clear the tiles hashmap
        mTiledOverlayHashMap.clear();

        this.mGoogleMap = googleMap;
        // MAP_TYPE_NONE draws no base map, so only the tile overlays are visible.
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

        // For example, a max zoom of 21 with 4 resolution levels gives 2^17 = 131072.
        double numOfTiles = Math.pow(2, mGoogleMap.getMaxZoomLevel() - mResolutionTileManager.getNumberOfZoomLevels());
        // With a 256 tile size and 131072 tiles this is 256 / (1000 * 2 * 131072), about 9.8e-7.
        double originXY = mResolutionTileManager.getTileSize() / (SCALE_FACTOR * 2f * numOfTiles);

        mMapPositionProvider = new MapPositionProvider(numOfTiles, originXY, mResolutionTileManager);

        // The grid corner at x = tileSize, y = 0 is taken as northeast and x = 0, y = tileSize as
        // southwest; these bounds drive the clamping in baseOnCameraChange.
        mMapNEBound = mMapPositionProvider.fromXYToLatLang(mResolutionTileManager.getTileSize(), 0);
        mMapSWBound = mMapPositionProvider.fromXYToLatLang(0, mResolutionTileManager.getTileSize());
        mMapLatLngBounds = new LatLngBounds(mMapSWBound, mMapNEBound);

        mGoogleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));

        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                baseOnCameraChange(cameraPosition);
            }
        });

        // Hide compass and zoom buttons
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

        // Show the tiles of the current map level
        if (mGoogleMap != null && StringUtils.isNotBlank(getMapTilesLevelId())) {
            // Shows the first stored level's tiles when a level list exists.
            createMapTiles(getMapTilesLevelId());
        }
    }

    /**
     * Default layout; subclasses override it to inflate their own view.
     */
    protected int getLayoutIdToInflate() {
        return R.layout.google_play_services_error_page;
    }

    /**
     * Returns the id of the first stored level, or null when no levels are stored.
     */
    protected String getMapTilesLevelId() {
        List<MapLevel> mapLevelList = StateManager.getMapLevels(mContext);
        if (mapLevelList == null) {
            return null;
        } else {
            return mapLevelList.get(0).getId();
        }
    }

    /**
     * Reads the map's current camera rather than the argument. For example, with the map spanning
     * latitude 0 to 10 and a view 4 high, a visible northeast below 2 moves the centre to 2,
     * keeping at least half the view over the map.
     */
    protected void baseOnCameraChange(CameraPosition cameraPosition) {
        CameraPosition.Builder recenterCameraPositionBuilder = new CameraPosition.Builder();
        // The current zoom is kept unless it is below the minimum.
        recenterCameraPositionBuilder.zoom(mGoogleMap.getCameraPosition().zoom);

        double recenterLat = mGoogleMap.getCameraPosition().target.latitude;
        double recenterLong = mGoogleMap.getCameraPosition().target.longitude;

        boolean zoomCamera = false;
        boolean changeCameraLat = false;
        boolean changeCameraLong = false;

        // Force users to zoom in if they are too far out
        if (mGoogleMap.getCameraPosition().zoom < MAPS_MINIMUM_ZOOM_LEVEL) {
            zoomCamera = true;
            recenterCameraPositionBuilder.zoom(MAPS_MINIMUM_ZOOM_LEVEL);
        }

        // Find the dimensions of the entire map and the current visible map
        double mapLatWidth = Math.abs(mMapLatLngBounds.northeast.latitude - mMapLatLngBounds.southwest.latitude);
        double mapLongWidth = Math.abs(mMapLatLngBounds.northeast.longitude - mMapLatLngBounds.southwest.longitude);

        LatLngBounds visibleBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        double visLatWidth = Math.abs(visibleBounds.northeast.latitude - visibleBounds.southwest.latitude);
        double visLongWidth = Math.abs(visibleBounds.northeast.longitude - visibleBounds.southwest.longitude);

        // If the visible map goes beyond half the screen then bring the camera back in front of it. Also center if the map is
        // bigger than the view.
        if (visibleBounds.northeast.latitude < (mMapLatLngBounds.southwest.latitude + (visLatWidth / 2))) {
            changeCameraLat = true;
            recenterLat = mMapLatLngBounds.southwest.latitude + (visLatWidth / 2);
        } else if (visibleBounds.southwest.latitude > (mMapLatLngBounds.northeast.latitude - (visLatWidth / 2))) {
            changeCameraLat = true;
            recenterLat = mMapLatLngBounds.northeast.latitude - (visLatWidth / 2);
        }

        if (changeCameraLat) {
            // When the view is taller than the whole map, it is centred on the map instead, e.g. a
            // view 12 high over a map 10 high centres at latitude 5.
            if (visLatWidth > mapLatWidth) {
                recenterLat = mMapLatLngBounds.getCenter().latitude;
            }
        }

        // Same rule as for latitude, applied to longitude.
        if (visibleBounds.northeast.longitude < (mMapLatLngBounds.southwest.longitude + (visLongWidth / 2))) {
            changeCameraLong = true;
            recenterLong = mMapLatLngBounds.southwest.longitude + (visLongWidth / 2);
        } else if (visibleBounds.southwest.longitude > (mMapLatLngBounds.northeast.longitude - (visLongWidth / 2))) {
            changeCameraLong = true;
            recenterLong = mMapLatLngBounds.northeast.longitude - (visLongWidth / 2);
        }

        if (changeCameraLong) {
            if (visLongWidth > mapLongWidth) {
                recenterLong = mMapLatLngBounds.getCenter().longitude;
            }
        }

        // Animating fires further camera changes; once the view is within limits all three flags
        // stay false and no new animation starts.
        if (zoomCamera || changeCameraLat || changeCameraLong) {
            // Camera needs to be moved/zoomed
            recenterCameraPositionBuilder.target(new LatLng(recenterLat, recenterLong));
            animateCamera(CameraUpdateFactory.newCameraPosition(recenterCameraPositionBuilder.build()));
        }
    }

    /**
     * Centre of the tile grid, at the zoom where one grid tile spans the whole map.
     */
    protected CameraPosition getStartCameraPosition() {
        return CameraPosition.fromLatLngZoom(
                mMapPositionProvider.fromXYToLatLang(mResolutionTileManager.getTileSize()/2, mResolutionTileManager.getTileSize()/2),
                mGoogleMap.getMaxZoomLevel() - mResolutionTileManager.getNumberOfZoomLevels());
    }

    /**
     * Linear search by exact id; returns null when there is no list or no match.
     */
    protected MapLevel getMapLevelById(String mapLevelId) {
        List<MapLevel> mapLevelList = StateManager.getMapLevels(getActivity());

        if (mapLevelList != null) {
            for (MapLevel mapLevel : mapLevelList) {
                if (mapLevel.getId().equals(mapLevelId)) {
                    return mapLevel;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Does nothing before the map exists or for a blank id.
     */
    protected void createMapTiles(String mapLevelId) {
        if (mGoogleMap != null && StringUtils.isNotBlank(mapLevelId)) {
            // Hide the tiles of the other levels.
            for (String levelId : mTiledOverlayHashMap.keySet()) {
                if (!levelId.equalsIgnoreCase(mapLevelId)) {
                    TileOverlay tileOverlay = mTiledOverlayHashMap.get(levelId);
                    tileOverlay.setVisible(false);
                }
            }
            // The first request for a level builds its overlay; later requests only make the
            // cached one visible again.
            if (mTiledOverlayHashMap.get(mapLevelId) == null) {
                TileOverlayOptions tileOptions = new TileOverlayOptions();
                // The tile provider gets the base zoom offset, truncated to int.
                BoothTileProvider tileProvider =
                        new BoothTileProvider((int) (mGoogleMap.getMaxZoomLevel() - mResolutionTileManager.getNumberOfZoomLevels()),
                                mapLevelId, mResolutionTileManager);

                // The resource URL is the default, and a non-empty base URL on the level overrides
                // it.
                String tileLocationUrl = getString(R.string.tile_location_url);
                if (StringUtils.isNotBlank(tileLocationUrl)) {
                    tileProvider.setBaseTitleUrl(tileLocationUrl);
                }

                MapLevel mapLevel = getMapLevelById(mapLevelId);
                if (mapLevel != null && StringUtils.isNotEmpty(mapLevel.getBaseUrl())) {
                    tileProvider.setBaseTitleUrl(mapLevel.getBaseUrl());
                }

                tileOptions.tileProvider(tileProvider);
                TileOverlay tileOverlay = mGoogleMap.addTileOverlay(tileOptions);
                // Clear tile cache
                if (StateManager.getHasMapLevelsUpdated(getActivity())) {
                    tileOverlay.clearTileCache();
                    // The flag is reset after the first clear, so only the first overlay created
                    // after a level update drops its cached tiles.
                    StateManager.keepHasMapLevelsUpdated(getActivity(), false);
                }
                mTiledOverlayHashMap.put(mapLevelId, tileOverlay);
            } else {
                TileOverlay tileOverlay = mTiledOverlayHashMap.get(mapLevelId);
                tileOverlay.setVisible(true);
            }
        }
    }

    /**
     * Hook so subclasses can change how the camera moves.
     */
    protected void animateCamera(CameraUpdate newCameraPosition) {
        mGoogleMap.animateCamera(newCameraPosition);
    }
}
