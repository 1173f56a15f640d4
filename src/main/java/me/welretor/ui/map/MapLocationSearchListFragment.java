/*
 * Lists every booth grouped under its level name, filters that list as the user searches, and
 * opens or returns the chosen booth. It runs in one of two modes. If its arguments carry a
 * LocationViewModel under "excludedBoothIdKey", it limits the list to that location's level,
 * excludes that location, and sends the pick back to the calling activity. Otherwise it lists all
 * locations and opens MapsActivity for the pick. A CursorLoader query feeds a LocationProcessor,
 * which builds level-to-locations maps. updateList flattens each map into mAdapterItems, the list
 * that the adapter shares.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.BoothTable;
import me.welretor.model.MapLevel;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SearchHelper;

import org.apache.commons.lang3.StringUtils;

public class MapLocationSearchListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchHelper.SearchHandler, MapLocationAdapter.OnMapLocationClickListener {

    /**
     * Loader id used by each restartLoader call in this fragment.
     */
    protected static final int MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER = 1402;
    public static final String EXHIBITOR_IDS = "exhibitorids";
    private Activity mContext;
    private TextView mEmptyView;
    /**
     * The same list object is handed to MapLocationAdapter. updateList changes it in place, and
     * the adapter sees the change after notifyDataSetChanged.
     */
    private List<Object> mAdapterItems = new ArrayList<>();
    private List<MapLevel> mMapLevelLists;
    private LocationProcessor mLocationProcessor;
    private String mLevelName;
    private LocationViewModel mExcludedLocation;
    private MapLocationAdapter mMapLocationAdapter;
    /**
     * Passed as loader arguments when the search closes, then cleared.
     */
    private Bundle mPreSearchBundle;
    private RecyclerView mRecyclerView;

    /**
     * Creates the fragment with no arguments, which puts it in the all-locations mode.
     */
    public static MapLocationSearchListFragment createInstance() {

        return new MapLocationSearchListFragment();
    }

    /**
     * Might need filtered mode for the boothId provided, define LocationViewModel
     */
    public static MapLocationSearchListFragment createInstance(LocationViewModel excludedLocation) {

        // Storing the location under "excludedBoothIdKey" is what makes isInFilteredMode return
        // true for this fragment.
        MapLocationSearchListFragment mapsExhibitorListFragment = new MapLocationSearchListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("excludedBoothIdKey", excludedLocation);
        mapsExhibitorListFragment.setArguments(bundle);
        return mapsExhibitorListFragment;
    }

    @Override
    public void onLocationClicked(LocationViewModel locationViewModel) {

        // In filtered mode the chosen location goes back to the caller under "selectedBoothKey"
        // with RESULT_OK. Otherwise MapsActivity is opened on the booth with CLEAR_TOP. In both
        // cases the host activity then finishes.
        if(isInFilteredMode()) {
            //provide a result
            Intent mapsIntent = new Intent(getActivity(), MapsActivity.class);
            mapsIntent.putExtra("selectedBoothKey", locationViewModel);
            getActivity().setResult(Activity.RESULT_OK, mapsIntent);
            getActivity().finish();
        } else {
            // go to the actual location in map
            Intent mapsIntent = MapsActivity.createIntentByboothId(getActivity(), locationViewModel.boothId);
            mapsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mapsIntent);
            getActivity().finish();
        }
    }

    @Override
    public void quitSearch() {

        // reset the list to default state on quitting search
        globalSearchView.clearSearch();

        // Hides the keyboard after clearing the search box.
        UIUtils.hideKeyboard(globalSearchView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        // mContext must already be set, which onAttach does before onCreateView.
        mMapLevelLists = StateManager.getMapLevels(mContext);
        View view = inflater.inflate(R.layout.maps_location_list_layout, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.map_location_list_recycler_view);
        // The adapter gets the fragment's own list, so no new adapter is needed when the data
        // changes.
        mMapLocationAdapter = new MapLocationAdapter(mAdapterItems, this);
        mRecyclerView.setAdapter(mMapLocationAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mEmptyView = (TextView) view.findViewById(R.id.map_location_empty);

        setHasOptionsMenu(true);
        setSearchEnabled(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        setSearchOnLevelHint();
        if (globalSearchView != null) {
            globalSearchView.setInputVisible(true, true);
            setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // remove the search box and all the filters and refresh the full list
        boolean handled = false;
        // Consumes the back press only when the search box has non-blank text, which it clears.
        // Otherwise it returns false so the press goes on as usual.
        if (globalSearchView != null && StringUtils.isNotBlank(globalSearchView.getText())) {
            quitSearch();
            handled = true;
        }

        return handled;
    }

    @Override
    public void onSearch(String searchText) {
        // setFilter must run first so that the rows that updateList rebinds use the new mode and
        // highlight text.
        mMapLocationAdapter.setFilter(searchText);
        searchBooths(searchText);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // check for excluded boothId
        if (isInFilteredMode()) {

            // Filtered mode needs the excluded location: its level name limits the list, sets the
            // action bar title and is used in the search hint.
            mExcludedLocation = (LocationViewModel) getArguments()
                    .getSerializable("excludedBoothIdKey");

            mLevelName = mExcludedLocation.getLevelName();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mLevelName);

        }

        // Starts (or restarts) the booth query. Results arrive in onLoadFinished.
        getLoaderManager().restartLoader(MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER, null, this);

    }

    @Override
    public void onSearchClose() {

        // after search box has closed load back the list
        getLoaderManager().restartLoader(MAPS_EXHIBITOR_LIST_FRAGMENT_IDENTIFIER, mPreSearchBundle, this);
        // Cleared so that a later close does not reuse the same arguments.
        mPreSearchBundle = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries all booths with the view model's projection, sorted by level_id.
        return new CursorLoader(mContext, BoothTable.buildBoothAll(),
                LocationViewModel.ExhibitorBoothListQuery.PROJECTION,
                null, null, "level_id");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Kept so that searchBooths can filter the loaded data without running the query again.
        mLocationProcessor = new LocationProcessor(cursor, mMapLevelLists);

        Map<String, List<LocationViewModel>> allLocationMap = mLocationProcessor.createLocationViewModelListByLevel();

        if (isInFilteredMode()) {
            // Filtered mode starts with empty search text, so the list shows every location on the
            // excluded location's level except that location.
            updateList(mLocationProcessor.filterByLevelForWayfinding("", mLevelName, mExcludedLocation));
        } else {
            updateList(allLocationMap);
        }

        trackListSearch(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do nothing
    }

    private void updateList(Map<String, List<LocationViewModel>> allItemsHashMap) {

        // The list is emptied in both cases, so an empty map leaves no rows and shows the empty
        // view instead.
        mAdapterItems.clear();
        if (allItemsHashMap.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // Flattens the map in its iteration order. For example, {"Level 1":[A,B], "Level 2":[C]}
        // becomes ["Level 1", A, B, "Level 2", C], which is five items.
        for (Map.Entry<String, List<LocationViewModel>> entry : allItemsHashMap.entrySet()) {
            // level name as section title, followed by its locations
            mAdapterItems.add(entry.getKey());
            mAdapterItems.addAll(entry.getValue());
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }


    /**
     * Returns the name of the MapLevel whose id matches. If no level matches or the levels are
     * null, it formats the booths_on_level string with the raw id.
     */
    private String getLevelNameById(String levelId) {

        if (mMapLevelLists != null) {
            for (MapLevel mapLevel : mMapLevelLists) {
                if (mapLevel.getId().equals(levelId)) {
                    return mapLevel.getName();
                }
            }
        }
        return getResources().getString(R.string.booths_on_level, levelId);
    }


    /********************
     * Generic methods
     ***************************/
    private void searchBooths(String searchText) {

        // Searches that arrive before the first load finishes do nothing, because no processor
        // exists yet.
        if (mLocationProcessor != null) {

            Map<String, List<LocationViewModel>> locationsToDisplayByLevelName;

            if (isInFilteredMode()) {
                locationsToDisplayByLevelName = mLocationProcessor.filterByLevelForWayfinding(searchText, mLevelName, mExcludedLocation);
            } else {
                locationsToDisplayByLevelName = mLocationProcessor.filterAllLocations(searchText);
            }

            updateList(locationsToDisplayByLevelName);
        }
    }

    /**
     * With a level name the hint names that level. Otherwise it uses the search-all-locations
     * text. With no search view it does nothing.
     */
    private void setSearchOnLevelHint() {
        if (mLevelName != null && globalSearchView != null) {
            globalSearchView.setQueryHint(getString(R.string.searching_on, mLevelName));
        } else if (globalSearchView != null) {
            globalSearchView.setQueryHint(getString(R.string.search_all_location));
        }
    }

    /**
     * The mode comes only from the presence of the "excludedBoothIdKey" argument, which the
     * createInstance overload with a LocationViewModel sets.
     */
    private boolean isInFilteredMode() {
        return getArguments() != null
                && getArguments().getSerializable("excludedBoothIdKey") != null;
    }

    /**
     * Track search for search metrics.
     */
    private void trackListSearch(Cursor cursor) {

        // buildListSearchMetric may return null, in which case nothing is tracked.
        MetricBuilder metric = buildListSearchMetric(cursor, globalSearchView, "submitMapSearch");

        if (metric != null) {
            metric.addMetadata("View", "map");
            metric.track();
        }
    }

}
