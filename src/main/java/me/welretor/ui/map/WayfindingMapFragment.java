/*
 * Shows the route between two booths on one level's map. onCreate reads the two booths and the
 * level id from the arguments; onCreateView binds the labels and adds a child map fragment, and
 * once the map reports back, markers are drawn and routing starts. doWayfinding removes the
 * previous overlays, outlines both booths and starts a background task. That task loads the
 * level's booths, runs the Wayfinder and turns grid cells into LatLng points, then on the main
 * thread draws the route or shows a toast and moves the camera to fit both booths. Swapping
 * exchanges the two booths and repeats the markers and routing.
 */
package me.welretor.ui.map;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.db.tables.BoothTable;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public class WayfindingMapFragment extends BaseMapFragment {

    /**
     * These keys name both the fragment's arguments and the activity's intent extras, so both
     * classes must use the same constants.
     */
    public static final String FROM_BOOTH_KEY = "FROM_BOOTH";
    public static final String TO_BOOTH_KEY = "TO_BOOTH";
    public static final String ALL_BOOTHS_KEY = "ALL_BOOTHS";
    public static final String LEVEL_ID_KEY = "LEVEL_ID_KEY";

    /**
     * Fraction of the combined booth box added on every side, so a box 0.004 degrees tall gains
     * 0.001 above and 0.001 below.
     */
    private static final double CAMERA_PADDING_PERCENT = 0.25;

    private Wayfinder mWayfinder;
    private LocationViewModel mFromLocationViewModel;
    private LocationViewModel mToLocationViewModel;
    private String mLevelId;

    private Polyline mWayfindingPolyline;

    private Polygon mFromBoothPolygon;
    private Polygon mToBoothPolygon;

    private Marker mFromBoothMarker;
    private Marker mToBoothMarker;

    private IconGenerator mIconGenerator;

    /**
     * Records whether the booths are currently swapped, which chooses the animation direction for
     * the swap button.
     */
    private boolean mFlipped = false;

    @InjectView(R.id.wayfinding_map_from_booth) TextView mFromBoothText;
    @InjectView(R.id.wayfinding_map_to_booth) TextView mToBoothText;

    /**
     * Finishing the hosting activity closes the whole wayfinding screen, not just this fragment.
     */
    @OnClick({R.id.wayfinding_map_from_booth, R.id.wayfinding_map_to_booth, R.id.wayfinding_map_cancel_button})
    public void cancel() {
        getActivity().finish();
    }

    @OnClick(R.id.wayfinding_map_swap_button)
    public void swapDestinations(View v) {
        // mFlipped is toggled only after the animation starts, so the next tap plays the opposite
        // rotation.
        if (mFlipped) {
            v.startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
        } else {
            v.startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
        }

        //swap from and to
        LocationViewModel temp = mFromLocationViewModel;
        // The swap happens before the labels, markers and route are redrawn, since all three read
        // these two fields.
        mFromLocationViewModel = mToLocationViewModel;
        mToLocationViewModel = temp;

        //swap labels
        setToFromText();

        //flip the start to end
        mFlipped = !mFlipped;

        //draw markers and redo the search
        showStartEndMarkers();
        // A new task starts without stopping any earlier one; each finished task removes the
        // polyline stored before it draws its own.
        doWayfinding();

    }

    /**
     * Kept in the arguments bundle, which Android restores when the fragment is recreated, so
     * onCreate reads them from there rather than from fields.
     */
    public static WayfindingMapFragment createInstance(LocationViewModel from, LocationViewModel to, String levelId) {
        WayfindingMapFragment w = new WayfindingMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FROM_BOOTH_KEY, from);
        bundle.putSerializable(TO_BOOTH_KEY, to);
        bundle.putString(LEVEL_ID_KEY, levelId);
        w.setArguments(bundle);
        return w;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWayfinder = new WayfinderDijkstraImpl();
        // The casts assume the Serializable values are LocationViewModel objects; they are null if
        // the key is missing.
        mFromLocationViewModel = (LocationViewModel) this.getArguments().getSerializable(FROM_BOOTH_KEY);
        mToLocationViewModel = (LocationViewModel) this.getArguments().getSerializable(TO_BOOTH_KEY);
        mLevelId = this.getArguments().getString(LEVEL_ID_KEY);
        mIconGenerator = new IconGenerator(WelreTorApplication.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, which inflates the layout holding the labels.
        ButterKnife.inject(this, view);

        // Reads boothName from both booths without a null check; the activity only creates this
        // fragment when both booths are non-null.
        setToFromText();

        // The child map fragment calls onMapCreated through this listener once the map exists.
        DDSupportMapFragment supportMapFragment = new DDSupportMapFragment();
        supportMapFragment.setMapCreatedListner(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.map_container, supportMapFragment, "MapFragment");
        ft.commit();

        return view;
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        // Markers and routing need the map, so they wait for this callback instead of running in
        // onCreateView.
        super.onMapCreated(googleMap);
        showStartEndMarkers();
        doWayfinding();
    }

    @Override
    protected int getLayoutIdToInflate() {
        return R.layout.wayfinding_map;
    }

    @Override
    protected String getMapTilesLevelId() {
        return mLevelId;
    }

    private void setToFromText() {
        mFromBoothText.setText(mFromLocationViewModel.boothName);
        mToBoothText.setText(mToLocationViewModel.boothName);
    }

    /**
     * Markers are handled separately in showStartEndMarkers; this method only owns the route and
     * the two booth outlines.
     */
    private void doWayfinding() {
        //if start or end is null this is pointless
        if (mToLocationViewModel == null || mFromLocationViewModel == null) {
            return;
        }

        //clean up any lingering polygons
        clearWayfinding();

        // The task runs off the main thread while the outlines are added right away, so the
        // outlines appear before the route.
        new WayfindingTask().execute();

        //make polygons for start and end booths
        mFromBoothPolygon = mGoogleMap.addPolygon(mFromLocationViewModel.createPolygonFromExhibitorBooth(
                getResources().getColor(R.color.wayfinding_start_booth_color),
                mMapPositionProvider
        ));
        // Both outlines are kept in fields so the next clearWayfinding can take them off the map.
        mToBoothPolygon = mGoogleMap.addPolygon(mToLocationViewModel.createPolygonFromExhibitorBooth(
                getResources().getColor(R.color.wayfinding_end_booth_color),
                mMapPositionProvider
        ));
    }

    /**
     * Calculates the appropriate boundaries of the camera view to focus only on two locations.
     * This is used for initial focus for wayfinding routing. Add padding with a factor of
     * CAMERA_PADDING PERCENT of the original boundaries width in each direction.
     *
     * @param startLocation The start of the wayfind
     * @param endLocation   The end of the wayfind
     * @return Latitude bounds for the route
     */
    private LatLngBounds calcLatLngBoundsForWayfinding(LocationViewModel startLocation, LocationViewModel endLocation) {

        //lat, lng provider required to get LatLngs from LocationViewModel
        startLocation.setMapPositionProvider(mMapPositionProvider);
        // The south-west and north-east corners below are read through this provider, so it must
        // be set first.
        endLocation.setMapPositionProvider(mMapPositionProvider);

        //get lat,lng bounds of the start and end booth booth
        LatLng startBoothSW = startLocation.getSouthWestLatLng();
        LatLng startBoothNE = startLocation.getNorthEastLatLng();
        LatLng endBoothSW = endLocation.getSouthWestLatLng();
        LatLng endBoothNE = endLocation.getNorthEastLatLng();

        //find the lowest/highest lat/lng of the two booth bounds
        double southWestLatitude =
                startBoothSW.latitude < endBoothSW.latitude ? startBoothSW.latitude : endBoothSW.latitude;
        // Each bound keeps the extreme of the two booths; if the start's south-west latitude is
        // 10.0 and the end's is 9.5, the result uses 9.5.
        double northEastLatitude =
                startBoothNE.latitude > endBoothNE.latitude ? startBoothNE.latitude : endBoothNE.latitude;
        double southWestLongitude =
                startBoothSW.longitude < endBoothSW.longitude ? startBoothSW.longitude : endBoothSW.longitude;
        double northEastLongitude =
                startBoothNE.longitude > endBoothNE.longitude ? startBoothNE.longitude : endBoothNE.longitude;

        //add padding to the lat/lng bounds
        double latLngMultiplier = CAMERA_PADDING_PERCENT;
        double latDiff = northEastLatitude - southWestLatitude;
        double lngDiff = northEastLongitude - southWestLongitude;
        // With latDiff 0.004 and multiplier 0.25 the pad is 0.001; lowering south and raising
        // north by it makes the span 0.006.
        double latPad = Math.abs(latDiff * latLngMultiplier);
        double lngPad = Math.abs(lngDiff * latLngMultiplier);
        southWestLatitude -= latPad;
        northEastLatitude += latPad;
        southWestLongitude -= lngPad;
        northEastLongitude += lngPad;

        //create LatLngBounds and build up some camera update
        LatLng southWest = new LatLng(southWestLatitude, southWestLongitude);
        LatLng northEast = new LatLng(northEastLatitude, northEastLongitude);
        // LatLngBounds rejects a south-west latitude above the north-east one; the min and max
        // above keep that order as long as each booth's own corners do.
        return new LatLngBounds(southWest, northEast);
    }

    /**
     * Clears any polygons shown for the currently routed wayfinding
     */
    private void clearWayfinding() {
        //clean up any lingering polygons
        if (mFromBoothPolygon != null) {
            // The shapes are only taken off the map; the fields still point to them until the next
            // overlays are assigned.
            mFromBoothPolygon.remove();
        }
        if (mToBoothPolygon != null) {
            mToBoothPolygon.remove();
        }
        if (mWayfindingPolyline != null) {
            mWayfindingPolyline.remove();
        }
    }

    private void showStartEndMarkers() {
        //remove any present markers
        if (mFromBoothMarker != null && mToBoothMarker != null) {
            mFromBoothMarker.remove();
            mToBoothMarker.remove();
        }

        //if start or end is null this is pointless
        if (mToLocationViewModel == null || mFromLocationViewModel == null) {
            // Returning after the removal leaves the map with no markers when either booth is
            // missing.
            return;
        }

        // IconGenerator renders the localized label into a bubble bitmap used as the marker icon.
        Bitmap startBitmap = mIconGenerator.makeIcon(mContext.getString(R.string.start));
        mFromBoothMarker = mGoogleMap.addMarker(new MarkerOptions().position(mMapPositionProvider.fromBoothToLatLng(mFromLocationViewModel))
                .icon(BitmapDescriptorFactory.fromBitmap(startBitmap)));

        Bitmap endBitmap = mIconGenerator.makeIcon(mContext.getString(R.string.end));
        mToBoothMarker = mGoogleMap.addMarker(new MarkerOptions().position(mMapPositionProvider.fromBoothToLatLng(mToLocationViewModel))
                .icon(BitmapDescriptorFactory.fromBitmap(endBitmap)));

    }

    /**
     * doInBackground does the database query and the path search off the main thread;
     * onPostExecute draws the result on it. Any exception ends up as an empty list, which shows
     * the no-route toast.
     */
    private class WayfindingTask extends AsyncTask<Void, Void, Collection<LatLng>> {
        @Override
        protected Collection<LatLng> doInBackground(Void... voids) {
            Cursor c = null;
            List<LocationViewModel> allbooths = new ArrayList<LocationViewModel>();
            ArrayList<LatLng> list;
            try {
                // Loads every booth on the current level; the cursor is closed in finally whether
                // or not the search succeeds.
                c = mContext.getContentResolver().query(
                        BoothTable.buildBoothByLevelId(mLevelId),
                        LocationViewModel.ExhibitorBoothListQuery.PROJECTION,
                        null, null, null
                );

                while (c.moveToNext()) {
                    // The start and end booths are among these rows, so their own cells are
                    // blocked, which is why findPath looks for an open cell beside each one.
                    allbooths.add(new LocationViewModel(c, mMapPositionProvider));
                }
                // The returned cells run from the end back toward the start, and the start cell is
                // left out.
                List<Coordinate> coordinates = mWayfinder.findPath(mFromLocationViewModel, mToLocationViewModel, allbooths);

                // An empty list means no route, and onPostExecute then shows the toast.
                if (coordinates == null || coordinates.isEmpty()) {
                    return new ArrayList<LatLng>(0);
                }

                list = new ArrayList<LatLng>();
                for (Coordinate coordinate : coordinates) {
                    // Grid cells are converted straight into map positions by the provider.
                    LatLng latLng =
                            mMapPositionProvider.fromBoothXYToLatLang(coordinate.getX(), coordinate.getY());
                    list.add(latLng);
                }
            } catch (Exception e) {
                // A null cursor makes moveToNext throw, and that also lands here and gives an
                // empty route.
                DDLog.e(e.getMessage(), e);
                return new ArrayList<LatLng>(0);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(Collection<LatLng> points) {

            // The fragment may have been detached while the task ran; getResources and the map are
            // only used when it is still added.
            if (WayfindingMapFragment.this.isAdded()) {
                // The camera still moves to both booths even when no route is found.
                if (points == null || points.isEmpty()) {
                    Toast.makeText(mContext, R.string.no_route_found, Toast.LENGTH_SHORT).show();
                } else {
                    //if there is a pre-existing poly destroy it
                    if (mWayfindingPolyline != null) {
                        // Removes a polyline drawn by an earlier task that finished before this
                        // one.
                        mWayfindingPolyline.remove();
                    }

                    //chart the route
                    PolylineOptions polylineOptions = new PolylineOptions()
                            .width(10)
                            .color(getResources().getColor(R.color.wayfinding_path_color))
                            .addAll(points)
                            .zIndex(1000f);
                    // A z-index of 1000 draws the route above shapes with a lower z-index, such as
                    // the booth outlines, which are added without one.
                    mWayfindingPolyline = mGoogleMap.addPolyline(polylineOptions);
                }

                //set the latlng bounds to allow both booths to be seen
                LatLngBounds latLngBounds = calcLatLngBoundsForWayfinding(
                        mFromLocationViewModel, mToLocationViewModel
                );

                //animate to the new latlng bounds
                mGoogleMap.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(latLngBounds, 10)
                );
            }
        }
    }
}
