/*
 * Shows an exhibitor list as a tabbed pager, with one tab for the full list and one per filter
 * group stored for the list id in its arguments. onActivityCreated restarts a cursor loader for
 * those filter groups. When the load finishes, a posted runnable reads each row into a FilterGroup
 * and builds the pager. Page 0 is an ExhibitorListFragment, and each further page is an
 * ExhibitorFilterGroupListFragment for one group, in cursor order. The tab strip drives the pager,
 * and its page listener pauses the page being left and resumes the one selected. A back press
 * closes an open search on the current page before anything else handles it.
 */
package me.welretor.ui.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.FilterTable;
import me.welretor.model.FilterGroup;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.PagerSlidingTabStrip;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SearchHelper;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorTabPagerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Passed to restartLoader and checked again in onLoadFinished, so only this loader's cursor
     * builds the pager.
     */
    private static final int FILTER_GROUP_LOADER_ID = 135;

    private PagerSlidingTabStrip mExhibitorTabIndicator;
    private ViewPager mExhibitorViewPager;
    /**
     * Read from the "ARGS" argument in onCreate, before the loader is started; a blank value makes
     * onCreateLoader return null, so no filter-group query runs.
     */
    private String mListId;
    private ExhibitorViewPagerAdapter mFragmentPagerAdapter;
    private FragmentManager mChildFragmentManager;
    private Context mContext;
    /**
     * Created with the fragment; onLoadFinished posts the pager building through it instead of
     * doing that work inside the loader callback.
     */
    private Handler mHandler = new Handler();
    /**
     * Index last seen by onPageSelected; -1 means no selection has come through the listener yet,
     * so the first selection pauses nothing.
     */
    private int currentPageIndex = -1;

    /**
     * The list id goes under "ARGS" and the title under "TITLE"; initializePager later hands this
     * same arguments bundle to the page-0 list fragment.
     */
    public static ExhibitorTabPagerFragment createInstance(String listId, String title) {
        ExhibitorTabPagerFragment exhibitorTabPagerFragment = new ExhibitorTabPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", listId);
        bundle.putString("TITLE", title);
        exhibitorTabPagerFragment.setArguments(bundle);
        return exhibitorTabPagerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager is given to the pager adapter, so the pages are nested under
        // this fragment.
        mChildFragmentManager = getChildFragmentManager();
        mListId = getArguments().getString("ARGS");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.exhibitor_pager, container, false);

        mExhibitorViewPager = (ViewPager) view.findViewById(R.id.exhibitor_view_pager);

        mExhibitorTabIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.exhibitor_pager_indicator);
        // Uses mContext, which onAttach has already set by the time the view is created.
        mExhibitorTabIndicator.setThemeColor(UIUtils.getPrimaryColor(mContext));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops any existing loader with this id and starts a new query, so the
        // pager is built from fresh filter groups.
        getLoaderManager().restartLoader(FILTER_GROUP_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }
    @Override
    public boolean onBackButtonPressed(int keyCode){
        // Returns true only when the current page is an added BaseListFragment with its search
        // visible. It then quits the search and calls onSearchClose, which needs the page to be a
        // SearchHelper.SearchHandler. In every other case it returns false.
        boolean handled = false;

        if(mFragmentPagerAdapter != null){

            // On a FragmentPagerAdapter, instantiateItem returns the fragment already attached for
            // this position if there is one; the adapter also records it in its
            // registered-fragment array.
            Fragment itemFragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mExhibitorViewPager, mExhibitorViewPager.getCurrentItem());

            if(itemFragment != null && itemFragment.isAdded() && itemFragment instanceof BaseListFragment){
                BaseListFragment baseListFragment = (BaseListFragment) itemFragment;
                if(baseListFragment.isSearchVisible()){
                    baseListFragment.quitSearch();
                    ((SearchHelper.SearchHandler)itemFragment).onSearchClose();
                    handled = true;
                }
            }
        }

        return handled;

    }
    @Override
    public boolean changesToolbar() {
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if(!StringUtils.isBlank(mListId)) {
            Uri filterGroupUri = FilterTable.buildFilterByListID(mListId);
            // Queries the filter groups of mListId with the filter-group projection and no
            // selection or sort order, so the tab order is whatever order the query returns.
            cursorLoader = new CursorLoader(mContext,
                    filterGroupUri,
                    UtilCursor.IFilterGroupQuery.PROJECTION,
                    null,
                    null,
                    null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(loader.getId()==FILTER_GROUP_LOADER_ID){
            mHandler.post( new Runnable() {
                @Override
                public void run() {
                    // The runnable runs later than the callback, so it checks again that the
                    // activity exists and is not finishing before touching views.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        List<FilterGroup> filterGroups = new ArrayList<>();
                        if (cursor != null) {
                            // Each row becomes one FilterGroup in cursor order; a null cursor
                            // leaves the list empty, and then only the page-0 list is shown.
                            while (cursor.moveToNext()) {
                                filterGroups.add(new FilterGroup(cursor));
                            }
                        }
                        initializePager(filterGroups);
                    }
                }
            });
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    /**
     * Builds the whole pager from the given groups; n groups give n+1 pages, so 3 groups give a
     * first tab for the full list plus three group tabs.
     */
    private void initializePager(List<FilterGroup> filterGroups){
        // Asks the activity to rebuild its options menu now that the pages exist.
        getActivity().supportInvalidateOptionsMenu();

        final ExhibitorListFragment exhibitorListFragment = new ExhibitorListFragment();
        // getArguments returns this fragment's own bundle, not a copy, so the page-0 fragment
        // shares it, with "ARGS" set to mListId.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("ARGS", mListId);
        exhibitorListFragment.setArguments(args);

        //hide the tabs when there are no filter groups
        if(null==filterGroups || filterGroups.isEmpty()){
            // With no groups there would be a single page, so the tab strip is removed from the
            // layout and only the pager remains.
            mExhibitorTabIndicator.setVisibility(View.GONE);
        }
        int size = filterGroups.size();
        List<ExhibitorFilterGroupListFragment> exhibitorFilterGroupListFragments = new ArrayList<ExhibitorFilterGroupListFragment>();
        ExhibitorFilterGroupListFragment exhibitorFilterGroupListFragment;


        for(FilterGroup filterGroup:filterGroups){
            exhibitorFilterGroupListFragment = ExhibitorFilterGroupListFragment.getInstance(filterGroup,mListId);
            exhibitorFilterGroupListFragments.add(exhibitorFilterGroupListFragment);
        }
        mExhibitorViewPager.setVisibility(View.VISIBLE);
        mFragmentPagerAdapter = new ExhibitorViewPagerAdapter(mChildFragmentManager,exhibitorListFragment,exhibitorFilterGroupListFragments);
        mExhibitorViewPager.setAdapter(mFragmentPagerAdapter);
        mExhibitorTabIndicator.setViewPager(mExhibitorViewPager);
        // Calls the fragments' lifecycle methods directly, so the page being left gets onPause and
        // the newly selected page gets onResume.
        mExhibitorTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (currentPageIndex != -1) {
                    // getItem returns the same instances the adapter was built with, so these are
                    // the fragments in the pager; only added ones are called.
                    Fragment currentPage = mFragmentPagerAdapter.getItem(currentPageIndex);
                    if (currentPage.isAdded()) {
                        currentPage.onPause();
                    }

                }
                currentPageIndex = position;
                Fragment newPage = mFragmentPagerAdapter.getItem(currentPageIndex);
                if (newPage.isAdded()) {
                    newPage.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

}
