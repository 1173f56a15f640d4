/*
 * Shows a booth map for one venue level at a time, with clustered booth markers, a sliding info
 * panel and a two-ended wayfinding picker. onCreateView sets up the panel and either hosts a map
 * fragment or shows a no-maps message. Once the map exists, onMapCreated installs clustering and
 * the level spinner, and loadData starts a cursor loader. onLoadFinished either selects the linked
 * booth's level in the spinner, which reloads booths for that level, or rebuilds the markers from
 * booth rows. Tapping a booth calls focusBooth, which highlights it, fills the panel and makes it
 * the route's destination; picking the other end from the list activity then starts the wayfinding
 * activity.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.BoothTable;
import me.welretor.model.MapLevel;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own panel slide listener and cursor loader callbacks. In this file
 * onNavigationItemSelected is invoked from the toolbar spinner's item listener.
 */
public class MapsFragment extends BaseMapFragment implements SlidingUpPanelLayout.PanelSlideListener,
                LoaderManager.LoaderCallbacks<Cursor>, ActionBar.OnNavigationListener {

    /**
     * Argument key for a booth id to focus when the fragment opens; read in onCreate.
     */
    public static final String BOOTH_ID_TO_FOCUS = "booth_id_to_focus";
    /**
     * Intent extra key under which the picker activity returns a serialized LocationViewModel;
     * read in onActivityResult.
     */
    public static final String SELECTED_BOOTH_KEY = "selectedBoothKey";
    public static final String EXCLUDED_LOCATION = "excludedBoothIdKey";

    /**
     * Request codes telling onActivityResult which end of the route the picked booth fills.
     */
    private static final int PICK_BOOTH_FROM_REQUEST = 1;
    private static final int PICK_BOOTH_TO_REQUEST = 2;

    /**
     * Loader id for the one-column lookup of a linked booth's level. Booth lists use id 1401 in
     * restartBoothLoader, and onLoadFinished tells the two apart by id.
     */
    private static final int LEVEL_LOADER_ID = 1404;
    /**
     * Bundle key carrying the level id into onCreateLoader.
     */
    private static final String LEVEL_NUMBER = "level_number";


    /**
     * Projection for the level lookup; LEVEL is the index of level_id within PROJECTION, so the
     * two must change together.
     */
    private interface LevelQuery {
        String[] PROJECTION = {
                "booth.level_id",
        };
        int LEVEL = 0;
    }

    public static final int SCALE_FACTOR = 1000;

    /**
     * Main-thread handler. onLoadFinished posts spinner selection and booth focusing through it,
     * so they run after the loader callback returns.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private SlidingUpPanelLayout mSlidingUpPanelLayout;

    private RelativeLayout mInfoContainer;
    private LocationFocusView mInfoHeader;

    private ArrayAdapter<MapLevel> mSpinnerAdapter;
    private Spinner mMapSpinner;
    /**
     * Created in onMapCreated, so it is null until the map exists; the booth branch of
     * onLoadFinished dereferences it.
     */
    private ObservableClusterManager mClusterManager;
    /**
     * Level saved in onPause. While it is non-null, the spinner listener ignores one selection
     * event, so restoring the selection in setupToolbarSpinner does not reload booths.
     * clearSelectedInfo also clears it.
     */
    private MapLevel mCurrentMapLevel;
    /**
     * Comes from the arguments, or is derived from mItemToFocus in processLocationData when a
     * booth's first item matches.
     */
    private String mBoothIdToFocus;
    private String mItemToFocus;

    /**
     * Outline drawn over the focused booth. It is replaced in focusBooth and removed when the
     * panel hides or booths reload.
     */
    private Polygon mHighlightedBooth;

    private Animation mSlideIn;
    private Animation mSlideOut;
    /**
     * True when either argument is a non-blank id. It selects the level-lookup loader and makes
     * the next matching booth load focus the target; the posted focus runnable clears it.
     */
    private boolean isLinked = false;

    private ImageButton mWayfindSwapButton;
    private Button mWayfindToButton;
    private Button mWayfindFromButton;
    private ImageView mWayfindStart;
    private ImageView mWayfindEnd;

    /**
     * Orientation of the swap icon; it picks which rotation animation plays on the next swap.
     */
    private boolean mFlipped = false;

    /**
     * Route endpoints. focusBooth sets To to the focused booth and From to null; the swap button
     * exchanges them.
     */
    private LocationViewModel mFromLocationViewModel;
    private LocationViewModel mToLocationViewModel;
    /**
     * Booth currently shown in the panel; null when nothing is selected, which disables the
     * map-touch collapse.
     */
    private LocationViewModel mAnchoredLocationViewModel;

    /**
     * Stores an item id under "ARGS". The booth is found later by matching the first item at each
     * booth in processLocationData.
     */
    public static MapsFragment createInstance(String itemId) {
        MapsFragment frag = new MapsFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", itemId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Stores a booth id under BOOTH_ID_TO_FOCUS; onCreate marks the fragment linked when it is
     * non-blank.
     */
    public static MapsFragment createInstanceForBoothId(String boothId) {
        MapsFragment frag = new MapsFragment();
        Bundle args = new Bundle();
        args.putString(BOOTH_ID_TO_FOCUS, boothId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        //noinspection ConstantConditions
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mInfoContainer = (RelativeLayout) view.findViewById(R.id.booth_info_container);
        UIUtils.setAnimateLayoutTransitionChanges(mInfoContainer);

        mInfoHeader = (LocationFocusView) view.findViewById(R.id.maps_booth_header);
        mWayfindToButton = (Button) view.findViewById(R.id.maps_booth_header_wayfinding_to);
        mWayfindFromButton = (Button) view.findViewById(R.id.maps_booth_header_wayfinding_from);
        mWayfindSwapButton = (ImageButton) view.findViewById(R.id.maps_booth_header_wayfinding_swap);
        mWayfindStart = (ImageView) view.findViewById(R.id.maps_booth_header_wayfinding_start);
        mWayfindEnd = (ImageView) view.findViewById(R.id.maps_booth_header_wayfinding_end);

        mSlidingUpPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mSlidingUpPanelLayout.setPanelSlideListener(this);
        mSlidingUpPanelLayout.setOverlayed(true);
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(false);
        mSlidingUpPanelLayout.setTouchEnabled(false);
        // Touch and drag are disabled, so the panel changes state only through expandPanel,
        // collapsePanel, hidePanel and focusBooth. The collapsed height equals the header height,
        // so only the header shows.
        mSlidingUpPanelLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.maps_booth_panel_header_height));
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
        mSlidingUpPanelLayout.setCoveredFadeColor(getResources().getColor(android.R.color.transparent));

        if (StringUtils.isBlank(this.getMapTilesLevelId())) {
            // No map tiles: show a centered message instead of the map
            ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
            mapContainer.removeAllViews();
            TextView errorMessage = new TextView(getContext());
            errorMessage.setText(R.string.no_maps);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mapContainer.addView(errorMessage, layoutParams);
        } else {
            // Only this branch hosts the map fragment and registers the button and touch
            // listeners. With no tiles, onMapCreated is never reached and the wayfinding buttons
            // have no handlers.
            DDSupportMapFragment frag = new DDSupportMapFragment();
            frag.setMapCreatedListner(this);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.map_container, frag, "MapFragment");
            ft.commit();

            // The direction button toggles the panel between expanded and collapsed; the helpers
            // also update its label.
            mInfoHeader.setOnDirectionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPanelExpanded()){
                        collapsePanel();
                    }
                    else {
                        expandPanel();
                    }
                }
            });

            // The From picker receives the current To endpoint, and its result returns as
            // PICK_BOOTH_FROM_REQUEST. It does nothing until a To exists, for example after
            // focusBooth.
            mWayfindFromButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mToLocationViewModel != null){
                        Intent intent = MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, mToLocationViewModel);
                        startActivityForResult(intent, PICK_BOOTH_FROM_REQUEST);
                    }
                }
            });

            // Mirror of the From picker: it needs a From endpoint, which exists after a swap.
            mWayfindToButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFromLocationViewModel != null) {
                        Intent intent = MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, mFromLocationViewModel);
                        startActivityForResult(intent, PICK_BOOTH_TO_REQUEST);
                    }
                }
            });

            // Exchanges the endpoints. After focusBooth(X), From is null and To is X; a swap gives
            // From X and To null, so the To picker becomes usable.
            mWayfindSwapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationViewModel tempBooth = mFromLocationViewModel;
                    mFromLocationViewModel = mToLocationViewModel;
                    mToLocationViewModel = tempBooth;

                    // The animation direction alternates with mFlipped, so the icon turns back and
                    // forth instead of resetting.
                    if (mFlipped) {
                        mWayfindSwapButton.startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
                    } else {
                        mWayfindSwapButton.startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
                    }
                    mFlipped = !mFlipped;

                    refreshWayfindingText();
                }
            });

            // Touching the map while a booth is anchored collapses the panel.
            TouchableWrapper mTouchableWrapper = (TouchableWrapper) view.findViewById(R.id.maps_container_touchable_wrapper);
            mTouchableWrapper.setMapTouchCallback(new TouchableWrapper.MapTouchCallback() {
                @Override
                public void onMapTouch() {
                    if (mAnchoredLocationViewModel != null) {
                        collapsePanel();
                    }
                }
            });
        }

        return view;
    }

    @Override
    protected int getLayoutIdToInflate() {
        return R.layout.maps_main;
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        super.onMapCreated(googleMap);
        // The cluster manager becomes the map's camera change listener, so this subclass forwards
        // each change to baseOnCameraChange as well; otherwise the base fragment would stop
        // receiving camera updates.
        mClusterManager = new ObservableClusterManager(mContext, mGoogleMap){
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                super.onCameraChange(cameraPosition);
                baseOnCameraChange(cameraPosition);
            }
        };
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        BoothRenderer renderer = new BoothRenderer(mContext, mGoogleMap, mClusterManager);
        mClusterManager.setRenderer(renderer);

        // Tapping a single booth marker focuses it. Returning true reports the tap as handled.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<LocationViewModel>() {
            @Override
            public boolean onClusterItemClick(LocationViewModel item) {
                focusBooth(item);
                return true;
            }
        });

        // Tapping a cluster zooms one level in, centred on the cluster: from zoom 15 it animates
        // to 16, using the fast animation duration.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<LocationViewModel>() {
            @Override
            public boolean onClusterClick(Cluster<LocationViewModel> cluster) {
                mGoogleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                cluster.getPosition(),
                                mGoogleMap.getCameraPosition().zoom + 1),
                                getResources().getInteger(R.integer.v3_animation_duration_fast),
                                null);
                return true;
            }
        });

        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<LocationViewModel>() {
            @Override
            public void onClusterItemInfoWindowClick(LocationViewModel item) {
                focusBooth(item);
            }
        });

        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);
        // A map tap collapses the panel when it is expanded. Otherwise it clears the selection and
        // hides the panel, and onPanelHidden then removes the highlight.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (!isPanelExpanded()){
                    clearSelectedInfo();
                }
                else {
                    collapsePanel();
                }
            }
        });

        // When there is more than one level, a level spinner replaces the toolbar title; with a
        // single level a static title is shown. A null list skips both and loads nothing.
        ArrayList<MapLevel> mLevels = (ArrayList<MapLevel>) StateManager.getMapLevels(mContext);
        if (mLevels != null) {
            if (mLevels.size() > 1) {
                setActionBarTitle("");

                mSpinnerAdapter = new ArrayAdapter<MapLevel>(mContext, R.layout.custom_simple_spinner_item,
                        mLevels) {
                    @Override
                    @NonNull
                    public View getView(int position,View convertView,@NonNull ViewGroup parent) {
                        View v = convertView;
                        if (v == null) {
                            v = LayoutInflater.from(mContext).inflate(R.layout.custom_simple_spinner_item, null);
                        }
                        TextView tv = ((TextView) v.findViewById(android.R.id.text1));
                        tv.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));
                        tv.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));
                        tv.setText(getItem(position).getName());
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View v = convertView;
                        if (convertView == null) {
                            v = getDropdownViewForListNavigation();
                        }
                        TextView tv = ((TextView) v.findViewById(android.R.id.text1));
                        tv.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));
                        tv.setText(getItem(position).getName());

                        return v;
                    }

                };
                mSpinnerAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_item);
                setupToolbarSpinner();
            } else {
                setActionBarTitle(R.string.map);
            }
            loadData(mLevels);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used. After focusBooth(X), From is null and To is X, so
        // picking F under PICK_BOOTH_FROM_REQUEST calls doWayfinding(F, X) and leaves the fields
        // unchanged. If that end was already set, it is replaced and the labels are refreshed
        // instead.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == PICK_BOOTH_FROM_REQUEST){
                if (data.hasExtra(SELECTED_BOOTH_KEY)){
                    LocationViewModel fromBooth = (LocationViewModel)data.getSerializableExtra(SELECTED_BOOTH_KEY);
                    if (mFromLocationViewModel == null){
                        doWayfinding(fromBooth, mToLocationViewModel);
                    }
                    else {
                        mFromLocationViewModel = fromBooth;
                        refreshWayfindingText();
                    }
                }
            }
            else if (requestCode == PICK_BOOTH_TO_REQUEST){
                if (data.hasExtra(SELECTED_BOOTH_KEY)){
                    LocationViewModel toBooth = (LocationViewModel)data.getSerializableExtra(SELECTED_BOOTH_KEY);
                    if (mToLocationViewModel == null){
                        doWayfinding(mFromLocationViewModel, toBooth);
                    }
                    else {
                        mToLocationViewModel = toBooth;
                        refreshWayfindingText();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isLinked becomes true only for a non-blank id. The OR on the booth id keeps an item-id
        // link set.
        if (getArguments() != null && getArguments().containsKey("ARGS")) {
            mItemToFocus = getArguments().getString("ARGS");
            isLinked = StringUtils.isNotBlank(mItemToFocus);
        }

        if (getArguments() != null && getArguments().containsKey(BOOTH_ID_TO_FOCUS)) {
            mBoothIdToFocus = getArguments().getString(BOOTH_ID_TO_FOCUS);
            isLinked = isLinked || StringUtils.isNotBlank(mBoothIdToFocus);
        }
        // 200 ms slide animations, used by focusBooth when the panel switches from one booth to
        // another.
        mSlideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        mSlideOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
        mSlideIn.setDuration(200);
        mSlideOut.setDuration(200);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists and calls ServerApi.getBooths.
        syncData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.maps_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        // The search item logs a metric first, then opens the exhibitor list with no endpoint
        // attached. Unhandled items fall back to super.
        if (menuItem.getItemId() == R.id.menu_maps_exhibitor_list) {
            trackStartMapsSearchText();

            Intent mapsSearchIntent = MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext);
            startActivity(mapsSearchIntent);
            handled = true;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onPanelSlide(View view, float v) {
    }

    @Override
    public void onPanelCollapsed(View view) {
        // While collapsed or expanded, only the header acts as the drag view; onPanelAnchored
        // switches it to the whole container.
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
    }

    @Override
    public void onPanelExpanded(View view) {
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
    }

    @Override
    public void onPanelAnchored(View view) {
        // When anchored, fits the camera to the anchored booth's anchor bounds with 10 px padding.
        if (mAnchoredLocationViewModel != null) {
            animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(mAnchoredLocationViewModel.getSouthWestLatLngAnchor(), mAnchoredLocationViewModel.getNorthEastLatLngAnchor()), 10));
        }
        mSlidingUpPanelLayout.setDragView(mInfoContainer);
    }

    @Override
    public void onPanelHidden(View view) {
        if (mHighlightedBooth != null) {
            mHighlightedBooth.remove();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // The level lookup runs only when the id is LEVEL_LOADER_ID and isLinked is still true.
        // Every other request, including LEVEL_LOADER_ID after isLinked is cleared, loads the
        // booth list for a level. An item id is preferred over a booth id.
        if (id == LEVEL_LOADER_ID && isLinked) {
            final Uri boothUri;
            if (StringUtils.isNotBlank(mItemToFocus)) {
                boothUri = BoothTable.buildBoothByItemId(mItemToFocus);
            } else {
                boothUri = BoothTable.buildBoothById(mBoothIdToFocus);
            }
            loader = new CursorLoader(mContext, boothUri, LevelQuery.PROJECTION, null, null, null);
        } else {
            // With no args the booth list is queried for level "0".
            String levelId = "0";
            if (args != null) {
                levelId = args.getString(LEVEL_NUMBER);
            }
            loader = new CursorLoader(mContext, BoothTable.buildBoothByLevelId(levelId), LocationViewModel.ExhibitorBoothListQuery.PROJECTION, null, null, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive after the fragment has become invalid, and null cursors, are
        // ignored.
        if (!UIUtils.isFragmentInValidState(this)){
            return;
        }
        if (data == null){
            return;
        }
        if (loader.getId() == LEVEL_LOADER_ID) {
            // Reads the first row's level id. The posted runnable uses the level's display order
            // as the spinner position, so the display order must equal the level's index in the
            // adapter. The resulting selection event runs onNavigationItemSelected, which loads
            // booths for that level.
            if (data.moveToFirst()) {
                final String level = data.getString(LevelQuery.LEVEL);
                if (level != null) {
                    if (isAdded()) {
                        try {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MapLevel mapTilesLevel = getMapLevelById(level);
                                    if (mapTilesLevel != null && mMapSpinner != null) {
                                        mMapSpinner.setSelection(mapTilesLevel.getDisplayOrder());
                                    } else {
                                        Toast.makeText(getActivity(), R.string.level_does_not_exist, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (NumberFormatException e) {
                            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                            Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else {
            // Before rebuilding, clears the selection, the highlight and every marker from the
            // previous level.
            clearSelectedInfo();
            if (mHighlightedBooth != null) {
                mHighlightedBooth.remove();
            }
            mClusterManager.clearItems();

            final Map<String, LocationViewModel> locationViewModelMap = new HashMap<>();
            processLocationData(data, locationViewModelMap);

            // Booths with an empty name stay in the map, so they can still be focused, but they
            // get no marker.
            for (final LocationViewModel locationViewModel: locationViewModelMap.values()) {
                if (!locationViewModel.boothName.isEmpty()) {
                    mClusterManager.addItem(locationViewModel);
                }
            }
            mClusterManager.cluster();

            // Focuses the linked booth only if it appears in this level's results. Clearing
            // isLinked inside the runnable stops later level switches from focusing it again.
            if (isLinked && StringUtils.isNotBlank(mBoothIdToFocus) && locationViewModelMap.get(mBoothIdToFocus) != null && isAdded()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        focusBooth(locationViewModelMap.get(mBoothIdToFocus));
                        isLinked = false;
                    }
                });
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // A level change clears the selection, reloads booths for the level, rebuilds the tiles
        // for it and moves the camera to the start position. Returning true marks the event
        // handled.
        clearSelectedInfo();

        MapLevel tilesLevel = mSpinnerAdapter.getItem(position);

        Bundle bundle = new Bundle();
        bundle.putString(LEVEL_NUMBER, tilesLevel.getId());

        restartBoothLoader(bundle);
        createMapTiles(tilesLevel.getId());
        animateCamera(CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));
        return true;
    }

    @Override
    public String getViewTrackerConstant() {
        return "map";
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // Back first collapses an expanded panel and consumes the key.
        if (mSlidingUpPanelLayout != null && isPanelExpanded()){
            collapsePanel();
            return true;
        }

        return super.onBackButtonPressed(keyCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar setup depends on the host activity. The spinner is added again because onPause
        // may reset the toolbar.
        if (getActivity() instanceof TabFragmentActivity) {
            setDisplayHomeAsUpEnabled(true);
        }
        else {
            ((MainTabActivity)getActivity()).resetToolbar();
        }

        if (mSpinnerAdapter != null) {
            setupToolbarSpinner();
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapSpinner != null) {
            // Saves the selected level so setupToolbarSpinner can restore it without reloading.
            mCurrentMapLevel = (MapLevel) mMapSpinner.getSelectedItem();
            final MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
            if (!(mainTabActivity instanceof TabFragmentActivity)){
                mainTabActivity.resetToolbar();
            }
        }
    }

    private void loadData(ArrayList<MapLevel> mLevels) {
        // A linked fragment with several levels first looks up the booth's level, and that result
        // drives the booth load. Otherwise booths for the first level load directly, but only once
        // the map exists.
        if (isLinked && mLevels.size() > 1) {
            getLoaderManager().restartLoader(LEVEL_LOADER_ID, null, this);
        } else if (mGoogleMap != null) {
            Bundle bundle = new Bundle();
            bundle.putString(LEVEL_NUMBER, getFirstLevelId());
            restartBoothLoader(bundle);
        }
    }

    private void processLocationData(Cursor data, Map<String, LocationViewModel> locationViewModelMap) {
        // Reads from the cursor's current position and groups rows by booth id. Rows for booths A,
        // A and B give two entries, and the second A row's items are added to the first.
        while (data.moveToNext()) {
            LocationViewModel locationViewModel = new LocationViewModel(data, mMapPositionProvider);

            // The item match compares only the first item at the booth, ignoring case, and sets
            // the booth to focus.
            if (StringUtils.isNotBlank(mItemToFocus) &&
                    locationViewModel.isAtleastOneItemAtLocation() &&
                    StringUtils.equalsIgnoreCase(locationViewModel.locationItems.get(0).itemId, mItemToFocus)) {
                mBoothIdToFocus = locationViewModel.boothId;
            }

            if (locationViewModelMap.containsKey(locationViewModel.boothId)) {
                locationViewModelMap.get(locationViewModel.boothId).addLocationItem(locationViewModel);
            } else {
                locationViewModelMap.put(locationViewModel.boothId, locationViewModel);
            }
        }
    }

    /**
     * Each call inflates the spinner layout into the toolbar, after adjusting the host's own
     * toolbar views.
     */
    private void setupToolbarSpinner() {
        final MainTabActivity mainTabActivity = (MainTabActivity) getActivity();
        Toolbar toolbar = mainTabActivity.getMainToolbar();
        if (toolbar != null) {

            if (!(mainTabActivity instanceof TabFragmentActivity)) {
                mainTabActivity.showPersonView();
            }
            else {
                mainTabActivity.removeCustomToolbarViews();
            }
            View spinnerContainer = getActivity().getLayoutInflater().inflate(R.layout.toolbar_spinner, toolbar, true);
            mMapSpinner = (Spinner) spinnerContainer.findViewById(R.id.spinner);
            mMapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores the one event caused by restoring a saved level; every later
                    // selection reloads booths.
                    if (mCurrentMapLevel == null) {
                        onNavigationItemSelected(position, id);
                    } else {
                        mCurrentMapLevel = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            mMapSpinner.setAdapter(mSpinnerAdapter);
            // Restores the saved level using its index in the StateManager list.
            if (mCurrentMapLevel != null){
                mMapSpinner.setSelection(StateManager.getMapLevels(getActivity()).indexOf(mCurrentMapLevel), true);
            }
            setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * With no endpoint, shows the placeholder in grey with the off icon; otherwise shows the booth
     * name in dark text with the on icon.
     */
    private void refreshWayfindingText(){
        if (mFromLocationViewModel == null){
            mWayfindFromButton.setText(getString(R.string.maps_wayfinding_from));
            mWayfindFromButton.setTextColor(getResources().getColor(R.color.gray_text_color));
            mWayfindStart.setImageDrawable(getResources().getDrawable(R.drawable.start));
        }
        else {
            mWayfindFromButton.setText(mFromLocationViewModel.boothName);
            mWayfindFromButton.setTextColor(getResources().getColor(R.color.dark_text_color));
            mWayfindStart.setImageDrawable(getResources().getDrawable(R.drawable.start_on));
        }

        if (mToLocationViewModel == null){
            mWayfindToButton.setText(getString(R.string.maps_wayfinding_to));
            mWayfindToButton.setTextColor(getResources().getColor(R.color.gray_text_color));
            mWayfindEnd.setImageDrawable(getResources().getDrawable(R.drawable.end_off));
        }
        else {
            mWayfindToButton.setText(mToLocationViewModel.boothName);
            mWayfindToButton.setTextColor(getResources().getColor(R.color.dark_text_color));
            mWayfindEnd.setImageDrawable(getResources().getDrawable(R.drawable.end));
        }
    }

    /**
     * Starts the wayfinding activity only when both ends are set, using the From booth's level.
     */
    private void doWayfinding(LocationViewModel from, LocationViewModel to){
        if (from != null && to != null){
            Intent wayfinderIntent = WayfindingMapFragmentActivity.createIntent(mContext, from, to, from.levelId);
            startActivity(wayfinderIntent);
        }
    }


    private void syncData() {
        ServerApi.getBooths();
    }

    private String getFirstLevelId() {
        // Falls back to "0" when there are no levels.
        String levelId = "0";
        List<MapLevel> mLevels = StateManager.getMapLevels(mContext);
        if (mLevels != null && !mLevels.isEmpty()) {
            levelId = mLevels.get(0).getId();
        }
        return levelId;
    }

    private void restartBoothLoader(Bundle bundle) {
        // Uses id 1401 for booth lists. restartLoader drops the previous query, so each level
        // switch queries again.
        getLoaderManager().restartLoader(1401, bundle, this);
    }

    /**
     * Order matters: the old outline goes before the new one is added, so only one booth is
     * highlighted at a time.
     */
    private void focusBooth(final LocationViewModel locationViewModel) {
        if (mHighlightedBooth != null) {
            mHighlightedBooth.remove();
        }

        mHighlightedBooth = mGoogleMap.addPolygon(locationViewModel.createPolygonFromExhibitorBooth(UIUtils.getPrimaryColor(mContext), mMapPositionProvider));

        final MapLevel mapLevel = getMapLevelById(locationViewModel.levelId);
        // When switching from one booth to another while the panel shows, the old info slides out
        // and the new data is set and slides in when that animation ends. The listener is replaced
        // on each call. Data is set only if the booth's level is known.
        if (mInfoContainer.getVisibility() == View.VISIBLE && locationViewModel != mAnchoredLocationViewModel) {
            mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mapLevel != null) {
                        mInfoHeader.setData(locationViewModel);
                    }
                    mInfoHeader.startAnimation(mSlideIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mInfoHeader.startAnimation(mSlideOut);
        } else {
            if (mapLevel != null) {
                mInfoHeader.setData(locationViewModel);
            }
        }
        mInfoContainer.setVisibility(View.VISIBLE);
        mAnchoredLocationViewModel = locationViewModel;

        // Focusing resets the route: the booth becomes the destination and the start is cleared.
        mFromLocationViewModel = null;
        mToLocationViewModel = locationViewModel;
        refreshWayfindingText();

        // Brings a hidden panel up to its header but leaves an expanded panel as it is.
        if (!isPanelExpanded()){
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        // Centres the camera on the booth at the map's maximum zoom.
        animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(locationViewModel.getPosition(), mGoogleMap.getMaxZoomLevel())));
    }

    private void clearSelectedInfo() {
        // Clearing mCurrentMapLevel as well means the next spinner selection is not ignored.
        mAnchoredLocationViewModel = null;
        mCurrentMapLevel = null;
        hidePanel();
    }

    private View getDropdownViewForListNavigation() {
        View view;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.main_navigation_list_item, null);
        LinearLayout dropdownLinearLayout = (LinearLayout) view.findViewById(R.id.dropdown_linearLayout);

        // Normal and pressed backgrounds use the primary colour, falling back to the action bar
        // colour, with a medium-opacity primary for pressed.
        int color = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background, mContext);
        int pressedColor = UIUtils.getMediumOpacityPrimaryColor(getActivity());

        dropdownLinearLayout.setBackgroundDrawable(UIUtils.getStateListDrawable(pressedColor, color));
        return view;
    }

    private void trackStartMapsSearchText() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("enterMapSearchTextField")
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }

    private boolean isPanelExpanded(){
        return mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    /**
     * The panel helpers keep the direction button label matched to the state: the close label
     * appears only while expanded.
     */
    private void expandPanel(){
        mInfoHeader.setDirectionButtonText(getString(R.string.maps_directions_close));
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void collapsePanel(){
        mInfoHeader.setDirectionButtonText(getString(R.string.maps_directions));
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    private void hidePanel(){
        mInfoHeader.setDirectionButtonText(getString(R.string.maps_directions));
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * Cluster manager that, after its own camera handling, passes the current zoom and the map's
     * maximum zoom to an optional listener, for example 17 and 21. Nothing is reported while no
     * listener is set.
     */
    static class ObservableClusterManager extends ClusterManager<LocationViewModel> {

        private ZoomListener zoomListener;
        private final GoogleMap map;

        ObservableClusterManager(Context context, GoogleMap map) {
            super(context, map);
            this.map = map;
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            super.onCameraChange(cameraPosition);

            if (this.zoomListener != null) {
                float zoom = cameraPosition.zoom;
                this.zoomListener.onCameraChanged(zoom, map.getMaxZoomLevel());
            }
        }

        interface ZoomListener {
            void onCameraChanged(float currentZoomLevel, float maxZoomLevel);
        }

        void setZoomListener(ZoomListener listener) {
            zoomListener = listener;
        }
    }
}
