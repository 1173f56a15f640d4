/*
 * Shows an agenda as a swipeable pager with one page per calendar day, plus a filter menu and a
 * button that jumps to the day closest to today. Loading runs as a chain of cursor loaders: the
 * micro-session check finishes by restarting the day loader, and the day result rebuilds the pager
 * only when the list of days differs from the last one. The agenda is chosen from the arguments,
 * either by a list id (optionally under a parent item) or, in location mode, by item ids together
 * with a location name. A content observer registered while resumed re-runs the chain when agenda
 * data changes. A separate loader keeps the filter menu and subtitle in step with the filter
 * state.
 */
package me.welretor.ui.agenda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Admin;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;
import me.welretor.views.TitlePageIndicator;

import org.apache.commons.lang3.StringUtils;

public class AgendaViewFragment extends BaseFragment implements  LoaderManager.LoaderCallbacks<Cursor> {



    /**
     * Argument keys; the list id and title use the literal keys "ARGS" and "TITLE" instead.
     */
    private static final String AGENDA_IDS_TO_DISPLAY = "agenda_ids_to_display";
    private static final String AGENDA_SHOWCASE_VIEW = "agenda_showcase";
    /**
     * Loader ids that onCreateLoader and onLoadFinished dispatch on; any other id yields a null
     * loader.
     */
    private static final int DAYS_LOADER_ID = 123;
    private static final int AGENDA_FILTER_STATUS_LOADER_ID = 124;
    private static final int HAS_MICROSESSIONS_LOADER_ID = 144;
    private static final String TAG = LogUtils.getTag(AgendaViewFragment.class);
    private static final String HAS_FILTERS = "%d" + " as hasFilters";
    private static final String IS_FILTERED = "%d" + " as isFilters";
    /**
     * Now-button margin, in the same dp units as the density-converted bottom margin computed in
     * onCreateView.
     */
    private static final int MARGIN = 16;
    public static final String PARENT_ID = "parent_id";
    static final String LOCATION_NAME = "location_name";
    public static final int REQUEST_CODE = 100;

    /**
     * Whether the filter menu should be offered; set from the filter-status loader and read in
     * onCreateOptionsMenu.
     */
    protected boolean mFiltersExist = false;
    /**
     * Whether a filter is currently applied; drives the action bar subtitle.
     */
    private boolean mIsCurrentlyFiltering = false;

    @InjectView(R.id.pager) ViewPager mViewPager;
    @InjectView(R.id.pager_indicator) TitlePageIndicator mPageIndicator;
    @InjectView(R.id.loading_agenda_progressBar) ProgressBar mLoadingIndicator;
    @InjectView(R.id.loading_agenda_empty) TextView mEmptyView;
    @InjectView(R.id.agenda_now_button) AgendaNowButton mNowButton;
    @InjectView(R.id.agenda_container) View mAgendaContainer;

    /**
     * Day strings in yyyy-MM-dd form that the pager currently shows. This is null until the first
     * day load, and each new result is compared against it to skip rebuilding an unchanged pager.
     */
    private List<String> mDays;
    protected String mListId;
    /**
     * Set by the micro-session loader before the day loader restarts, and handed to each day page
     * when it is created.
     */
    private boolean hasMicroSessions;
    private String mParentId;
    private ContentObserver mContentObserver;
    private boolean isShowCaseAlreadyShown;
    private String mEventTimeZone;
    /**
     * Item ids to show in location mode; used only when a location name was supplied.
     */
    private ArrayList<String> mAgendaIds;
    private String mLocationName;
    /**
     * True when a non-blank location name was passed in. It switches day loading to item ids and
     * disables the filter loader and filter menu.
     */
    private boolean isLocationMode;
    private String mLocationId;

    /**
     * Reads the show-case flag at construction, through the application instance rather than an
     * attached activity.
     */
    public AgendaViewFragment() {
        isShowCaseAlreadyShown = StateManager.getIsShowCaseShown(WelreTorApplication.getInstance(), AGENDA_SHOWCASE_VIEW);
    }

    /**
     * Location-mode factory: a non-blank locationName makes onCreate take the item-id path and
     * skip the list-id check.
     */
    public static AgendaViewFragment createInstance(ArrayList<String> agendaItemIdsToDisplay, String locationName) {
        AgendaViewFragment fragment = new AgendaViewFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(AGENDA_IDS_TO_DISPLAY,agendaItemIdsToDisplay);
        args.putString(LOCATION_NAME,locationName);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * List-mode factory; the title becomes the action bar title and part of the empty-view
     * message.
     */
    public static AgendaViewFragment createInstance(String listId, String title) {
        AgendaViewFragment fragment = new AgendaViewFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", listId);
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the two-argument factory but scoped to a parent item, which also makes the
     * micro-session check skip straight to the day loader.
     */
    public static AgendaViewFragment createInstance(String listId, String title, String parent_id) {
        AgendaViewFragment fragment = new AgendaViewFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", listId);
        args.putString("TITLE", title);
        args.putString(PARENT_ID, parent_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the host activity to be a MainTabActivity; the cast fails otherwise.
     */
    public void setFilterSubtitle() {
        if (mIsCurrentlyFiltering) {
            ((MainTabActivity) getActivity()).setSubTitle(R.string.filtering_on);
        } else {
            ((MainTabActivity) getActivity()).setSubTitle(null);
        }
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }


    @Override
    public void onResume() {
        // Refreshes data on every resume. The micro-session chain reloads the days, and the filter
        // status is re-queried outside location mode. The observer is registered only when a list
        // id exists, because its URI is built from that id.
        super.onResume();
        restartMicroSessionCountLoader();

        if(!isLocationMode) {
            getLoaderManager().restartLoader(AGENDA_FILTER_STATUS_LOADER_ID, null, this);
        }
        if (StringUtils.isNotEmpty(mListId)) {
            getActivity().getContentResolver().
                    registerContentObserver(ItemTable.buildAgendaUri(mListId, null, null), false, mContentObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no change callbacks arrive while paused.
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds the cursor for each of the three loader ids. The day queries project a single
        // Days column, which onLoadFinished reads as epoch milliseconds.
        CursorLoader cursorLoader = null;
        if (id == DAYS_LOADER_ID) {
            if(isLocationMode == false) {
                cursorLoader = new CursorLoader(getActivity()
                        , ItemTable.buildDaysInAgendaUri(mListId, mParentId),
                        new String[]{"Days"}
                        , null
                        , null
                        , null);
            } else {
                Log.d("DDDD","con " + mAgendaIds.size());
                // Location mode selects days by the item ids from the arguments instead of by list
                // id.
                cursorLoader = new CursorLoader(getActivity(),ItemTable.buildDaysInAgendaByItemIds(mAgendaIds,mParentId),new String[]{"Days"}
                                                ,null,null,null);
            }

        } else if (id == AGENDA_FILTER_STATUS_LOADER_ID) {
            cursorLoader = new CursorLoader(getActivity()
                    , ItemTable.buildAgendaFilterStatusUri(mListId)
                    , IFilterStatusQuery.PROJECTION, null, null, null);
        } else if(id == HAS_MICROSESSIONS_LOADER_ID) {
            cursorLoader = new CursorLoader(getActivity(),
                    ItemTable.buildHasMicroSessionUri(mListId), null, null, null, null);
        }

        return cursorLoader;
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {

        // A null cursor leaves the screen unchanged, including the loading indicator.
        if(cursor != null) {
            if (loader.getId() == DAYS_LOADER_ID) {

                List<Long> dateList = new ArrayList<Long>();
                Log.d("DDDD"," cursor size "  + cursor.getCount());
                // Each row's first column is an epoch-millisecond start time; timestamps on the
                // same day collapse into one entry in getDaysListFromDates.
                while (cursor.moveToNext()) {
                    dateList.add(cursor.getLong(0));
                }

                final List<String> days = getDaysListFromDates(dateList);
                Log.d("DDDD","days " + days + "  empty " + days.isEmpty());
                // The loading indicator is hidden on every day result. The empty view is hidden
                // here and shown again below only when no days came back.
                mLoadingIndicator.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                //days list changed
                if (!days.equals(mDays)) {
                    mViewPager.setVisibility(View.VISIBLE);
                    mPageIndicator.setVisibility(View.VISIBLE);

                    // A new adapter is built only for a changed day list, so a content change that
                    // leaves the days the same keeps the current page and its fragments. On the
                    // first result mDays is null, so this branch runs.
                    mViewPager.setAdapter(new AgendaViewPagerAdapter(getChildFragmentManager(), days));
                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int i, float v, int i2) {

                        }

                        @Override
                        public void onPageSelected(int index) {
                            // Keeps the now button's day state in step with the selected page,
                            // then tells that page's list it was reached by a horizontal swipe.
                            mNowButton.setDifferentDayData(days, index);
                            //Un-freeze the current List when swiping
                            int pos = mViewPager.getCurrentItem();
                            AgendaViewPagerAdapter pageAdapter = (AgendaViewPagerAdapter) mViewPager.getAdapter();
                            NestedAgendaListFragment agendaListFragment = (NestedAgendaListFragment) pageAdapter.getItem(pos);
                            agendaListFragment.onHorizontalScroll();

                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                    mPageIndicator.setViewPager(mViewPager);
                    mPageIndicator.notifyDataSetChanged();

                    // Jumps to the closest day before saving the list, so the now button and later
                    // comparisons use this result.
                    autoScrollToCurrentDay(days);
                    mDays = days;
                }

                // With no days, the pager is set up with zero pages and the empty message is
                // shown.
                if(days.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            } else if (loader.getId() == AGENDA_FILTER_STATUS_LOADER_ID) {
                if (cursor.moveToFirst()) {
                    // A column value above zero means true. The menu is rebuilt only when the
                    // existence flag flips, because supportInvalidateOptionsMenu re-runs
                    // onCreateOptionsMenu.
                    boolean doFiltersExist = cursor.getInt(IFilterStatusQuery.HAS_FILTERS_INDEX) > 0 ? true : false;
                    if (doFiltersExist != mFiltersExist) {//only if status has changed, redraw the menu
                        mFiltersExist = doFiltersExist;
                        getActivity().supportInvalidateOptionsMenu();
                    }

                    // The filtering flag and subtitle are applied on every result, independent of
                    // whether the menu was redrawn.
                    mIsCurrentlyFiltering = cursor.getInt(IFilterStatusQuery.IS_FILTERED_INDEX) > 0 ? true : false;
                    setFilterSubtitle();
                }
            } else if (loader.getId() == HAS_MICROSESSIONS_LOADER_ID) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The day loader runs only after the micro-session flag is known, so newly
                        // created day pages receive the current value.
                        hasMicroSessions = cursor.getInt(0) > 0 ? true : false;
                        restartDayLoader();
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The location name is read first, since it decides whether a missing list id is an error.
        setHasOptionsMenu(true);
        mLocationName = getArguments().getString(LOCATION_NAME,null);
        isLocationMode = StringUtils.isNotBlank(mLocationName);
        Bundle bundle = getArguments();

            mListId = bundle.getString("ARGS");

        // Both onChange overloads end in restartMicroSessionCountLoader. The handler on the main
        // looper delivers these callbacks on the UI thread, where the loader manager is used.
        mContentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {

            @Override
            public void onChange(boolean selfChange) {
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                restartMicroSessionCountLoader();
            }
        };


        mParentId = bundle.getString(PARENT_ID);
        mAgendaIds = getArguments().getStringArrayList(AGENDA_IDS_TO_DISPLAY);
        // Without a list id outside location mode nothing can be queried, so the user sees an
        // error and the host activity is finished.
        if (mListId == null && !isLocationMode) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        // The event time zone, when configured, decides which calendar day each timestamp falls on
        // in getDaysListFromDates.
        Admin event = CloudConfigFileManager.getEventConfig(getActivity());
        if (event != null) {
            mEventTimeZone = event.getTimeZone();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View agendaViewLayout = inflater.inflate(R.layout.agenda_fragment_pager, container, false);
        // Views must be injected before the configuration below, which dereferences them.
        ButterKnife.inject(this, agendaViewLayout);

        mPageIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.TRIANGLE);
        mPageIndicator.setFooterColor(UIUtils.getPrimaryColor(getActivity()));
        mPageIndicator.setTextColor(UIUtils.getPrimaryColor(getActivity()));
        mPageIndicator.setSelectedColor(UIUtils.getPrimaryColor(getActivity()));

        // The loading indicator stays visible until the first non-null day cursor arrives.
        mLoadingIndicator.setVisibility(View.VISIBLE);

        MainTabActivity activity = (MainTabActivity) getActivity();
        if (activity.getMode() == MainTabActivity.MODE.MORE_MENU) {
            UIUtils.setMargins(mNowButton, MARGIN, MARGIN, MARGIN, MARGIN);
        } else {
            // Converts the bottom bar height from pixels to dp so the now button sits above it;
            // for example, 112 px at density 2.0 gives a bottom margin of 56.
            int extraDP = (int) (getResources().getDimension(R.dimen.bottom_bar_with_fab_height) / (getResources().getDisplayMetrics().density));
            UIUtils.setMargins(mNowButton, MARGIN, MARGIN, MARGIN, extraDP);
        }

        mNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any days load, mDays is null and the click does nothing.
                autoScrollToCurrentDay(mDays);
            }
        });
        String title = getArguments().getString("TITLE");
        String emptyMsg = getString(R.string.nothing_here_);
        // With a title, the empty message becomes the localized word for no followed by the title;
        // otherwise a generic message is used.
        if (title != null) {
            setFlockActionBarTitle(title);
            emptyMsg = getString(R.string.no) + " " + title;
        }

        mEmptyView.setText(emptyMsg);
        mEmptyView.setVisibility(View.GONE);


        return agendaViewLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the agenda show-case as shown the first time the fragment appears.
        if (!isShowCaseAlreadyShown) {
            StateManager.keepShowCaseSingleShotShown(getActivity(), AGENDA_SHOWCASE_VIEW);
        }
    }


    @Override
    public void onDestroy() {

        // Resets the shared action bar before the fragment goes away, so the next screen starts
        // with no subtitle and a visible bar.
        setFlockActionBarSubTitle(null);
        showFlockActionBar();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The filter entry appears only when the list has filters and the fragment is not in
        // location mode.
        if (mFiltersExist && !isLocationMode) {
            inflater.inflate(R.menu.filter_menu, menu);
            MenuItem filterItem = menu.findItem(R.id.menu_filter);
            filterItem.setVisible(true);
        }

        setFilterSubtitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_filter:
                // The dialog gets this fragment as its target with REQUEST_CODE; items not handled
                // here fall through to the superclass.
                AgendaFilterDialogFragment dialogFragment = AgendaFilterDialogFragment.createInstance(mListId);
                dialogFragment.setTargetFragment(this, REQUEST_CODE);
                dialogFragment.show(getFragmentManager(), "filter");
                result = true;
                break;

        }
        if (result == false) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void restartDayLoader() {
        // isAdded prevents restarting a loader once the fragment is detached, for example from a
        // late observer or loader callback.
        if (isAdded()) {
            getLoaderManager().restartLoader(DAYS_LOADER_ID, null, this);
        }
    }

    private void restartMicroSessionCountLoader() {
        // Entry point of the reload chain. Items under a parent skip the micro-session query and
        // load days directly. The else branch also runs when the fragment is not added, and
        // restartDayLoader then does nothing.
        if (isAdded() && mParentId == null) {
            getLoaderManager().restartLoader(HAS_MICROSESSIONS_LOADER_ID, null, this);
        } else {
            //No need to check for microsessions if already in the parent item agenda
            restartDayLoader();
        }
    }



    /**
     * Selects the page that DateUtils.getClosestToTodayPos picks, syncs the indicator, and asks
     * that page's list to scroll to the current time. Null or empty day lists are ignored.
     */
    private void autoScrollToCurrentDay(List<String> days) {
        if (days != null && !days.isEmpty()) {
            int pos = DateUtils.getClosestToTodayPos(days);
            mViewPager.setCurrentItem(pos, true);
            mPageIndicator.setCurrentItem(pos);

            AgendaViewPagerAdapter pageAdapter = (AgendaViewPagerAdapter) mViewPager.getAdapter();
            // instantiateItem returns the fragment the pager holds for that position, creating it
            // through getItem if needed.
            NestedAgendaListFragment agendaListFragment = (NestedAgendaListFragment) pageAdapter.instantiateItem(mViewPager, pos);
            if(agendaListFragment!= null) {
                agendaListFragment.goToNow();
            }

        }
    }

    /**
     * Pager adapter mapping each day string to a NestedAgendaListFragment, built for list mode or
     * location mode from the outer fragment's state.
     */
    private class AgendaViewPagerAdapter extends FragmentStatePagerAdapter {

        @SuppressLint("SimpleDateFormat")
        private final DateFormat titleFormat = new SimpleDateFormat("EEE, MMM dd");
        private List<String> days;
        /**
         * Cache keyed by day string, so getItem returns the same fragment instance for a day on
         * repeated calls.
         */
        private Map<String, NestedAgendaListFragment> fragmentMap;

        public AgendaViewPagerAdapter(FragmentManager fm, List<String> days) {
            super(fm);
            fragmentMap = new HashMap<String, NestedAgendaListFragment>();
            this.days = days;

        }


        @Override
        public Fragment getItem(int position) {
            if (!fragmentMap.containsKey(days.get(position))) {
                NestedAgendaListFragment frag = null;
                if (isLocationMode) {
                    // Each new page also receives the outer fragment's arguments and the
                    // micro-session flag current at creation.
                    frag = NestedAgendaListFragment.createInstanceForLocation(mLocationName, days.get(position), hasMicroSessions, getArguments());

                } else {
                    frag = NestedAgendaListFragment.createInstance(mListId, days.get(position), hasMicroSessions, getArguments());
                }
                fragmentMap.put(days.get(position), frag);
            }
            return fragmentMap.get(days.get(position));
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Parses the stored day with DateUtils.mAgendaDateFormat and re-formats it as weekday,
            // month and day. On a parse failure or a null, the raw day string is kept as the
            // title.
            String title = days.get(position);
            try {

                Date date = DateUtils.mAgendaDateFormat.parse(days.get(position));
                title = titleFormat.format(date);

            } catch (ParseException e) {
                DDLog.e(TAG, e.getLocalizedMessage(), e);
            } catch (NullPointerException e) {
                DDLog.e(TAG, e.getLocalizedMessage(), e);
            }
            return title;
        }
    }

    /**
     * Turns epoch-millisecond timestamps into distinct yyyy-MM-dd strings in first-seen order. It
     * uses the event time zone when set and the default zone otherwise. For example, three
     * timestamps where the first two fall on the same day in that zone yield two strings. An empty
     * input gives an empty list.
     */
    private List<String> getDaysListFromDates(List<Long> dateList) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (!StringUtils.isEmpty(mEventTimeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(mEventTimeZone));
        }

        Set<String> dates = new LinkedHashSet<String>();//preserving insertion order and still guarantee uniqueness
        for (Long date : dateList) {
            Date d = new Date(date);
            dates.add(format.format(d));
        }
        List<String> datesList = new ArrayList<String>();
        Iterator<String> itr = dates.iterator();
        while (itr.hasNext()) {
            datesList.add(itr.next());
        }
        return datesList;
    }

    /**
     * Column layout of the filter-status query: two integer columns read by position, hasFilters
     * at 0 and isFilters at 1, each treated as true when above zero.
     */
    public interface IFilterStatusQuery {
        String[] PROJECTION = {
                HAS_FILTERS,
                IS_FILTERED,
        };

        int HAS_FILTERS_INDEX = 0;
        int IS_FILTERED_INDEX = 1;
    }
}
