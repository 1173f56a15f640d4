/*
 * Shows one day's agenda as a vertical list, either for a list id or for a location name, and
 * reloads it whenever the shared user context cache reports an update. Arguments written by the
 * factory methods are read in onCreate, which also resolves the event time zone and parses the
 * day. onCreateView builds the RecyclerView and adapter, and onActivityCreated starts the first
 * load through the loader with id 110. When results arrive, the list scrolls once to the first
 * event that has not ended, and on each scroll that position and the visible range go to a parent
 * AgendaViewFragment's now button.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.model.Admin;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class NestedAgendaListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<AgendaViewModel>> {

    private static final String TAG = LogUtils.getTag(NestedAgendaListFragment.class);
    public static final String HAS_MICROSESSIONS = "has_microsessions";
    public static final int REQUEST_CODE = 100;
    protected static final String DAY_ARGS = "day_args";
    private UserContextCacheListener mUserContextCacheListener;
    protected List<AgendaViewModel> mAgendaViewModels;
    protected String mListId;
    private Date mDate;
    /**
     * True only when the day argument parsed and falls on today's date; it gates the now-button
     * updates in onHorizontalScroll.
     */
    private boolean isCurrentDay = false;
    /**
     * Index of the first event that has not ended, or -1 when there is none or no data has loaded
     * yet.
     */
    private int currentEventPosition = -1;

    protected boolean mHasMicroSessions;

    protected Context mContext;
    //views
    protected RecyclerView mRecyclerView;
    protected NestedAgendaAdapter mAdapter;
    private TextView mEmptyView;

    private LinearLayoutManager mLayoutManager;
    /**
     * Set after the first non-empty load so that later reloads triggered by the cache listener do
     * not jump the list back to the current event.
     */
    private boolean mListInitialized;
    private String mEventTimeZone;
    protected DividerItemDecorationAgenda mDividerItemDecorationAgenda;
    private ProgressBar mLoadingView;
    private String mParentId;
    private String mLocationName;
    private boolean isLocationMode;


    /**
     * Starts from a copy of argsBundle, so extra keys such as "parent_id", which onCreate reads,
     * reach the fragment along with the list id, day and micro-session flag.
     */
    public static NestedAgendaListFragment createInstance(String listId, String day, boolean hasMicroSessions, final Bundle argsBundle) {
        NestedAgendaListFragment fragment = new NestedAgendaListFragment();
        Bundle args = new Bundle(argsBundle);
        args.putString("ARGS", listId);
        args.putBoolean(HAS_MICROSESSIONS, hasMicroSessions);
        args.putString(DAY_ARGS, day);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes "location_name" instead of the list id, so mListId stays null, isLocationMode becomes
     * true, and trackFragmentView records nothing for this fragment.
     */
    public static NestedAgendaListFragment createInstanceForLocation(String locationName, String day, boolean hasMicroSessions, final Bundle argsBundle){
        NestedAgendaListFragment fragment = new NestedAgendaListFragment();
        Bundle args = new Bundle(argsBundle);
        args.putString("location_name", locationName);
        args.putBoolean(HAS_MICROSESSIONS, hasMicroSessions);
        args.putString(DAY_ARGS, day);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Guarded because the cache listener can fire while the fragment is detached or its activity
     * is finishing. restartLoader drops any earlier loader, so the new AgendaLoader is built from
     * the current field values.
     */
    public void loadData() {
        if (isAdded() && !getActivity().isFinishing()) {
            getLoaderManager().restartLoader(110, null, this);
        }
    }

    public void goToNow() {
        if (mAgendaViewModels != null) {
            scrollToCurrentEvent(mAgendaViewModels);
        }
    }

    /**
     * Runs on every scroll event of the list. The span passed is last visible minus first
     * completely visible; for example, first 3 and last 7 give 4.
     */
    public void onHorizontalScroll(){
        if(mLayoutManager != null) {
            int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
            if (mAgendaViewModels != null && isCurrentDay) {
                if (this.getParentFragment() != null && this.getParentFragment() instanceof AgendaViewFragment){
                    AgendaNowButton agendaNowButton = ((AgendaViewFragment) this.getParentFragment()).mNowButton;
                    agendaNowButton.setSameDayData(currentEventPosition, firstVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition);
                }

            }
        }
    }

    @Override
    public Loader<List<AgendaViewModel>> onCreateLoader(int id, Bundle args) {
        if (id == 110) {
            // Id 110 must match the id passed to restartLoader in loadData; any other id yields no
            // loader.
            return new AgendaLoader(mContext, mDate, mListId,mParentId,mEventTimeZone, id, mLocationName);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<AgendaViewModel>> loader, List<AgendaViewModel> data) {
        mLoadingView.setVisibility(View.GONE);
        // On an empty or null result, mAgendaViewModels keeps whatever an earlier load stored.
        if (data == null || data.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mAgendaViewModels = data;
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setData(data);
            if (!mListInitialized) {
                scrollToCurrentEvent(data);
                mListInitialized = true;
            }
            // Recomputed on every load, even when the initial scroll has already happened, so the
            // now button sees fresh data after reloads.
            currentEventPosition = getCurrentEventPosition(data, -1);
            trackFragmentView();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AgendaViewModel>> loader) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so that onDestroy can remove this same instance from the singleton
        // cache.
        mUserContextCacheListener = new UserContextCacheListener() {
            @Override
            public void userContextCacheUpdated() {
                loadData();
            }
        };

        String day = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            mListId = arguments.getString("ARGS");
            mHasMicroSessions = arguments.getBoolean(HAS_MICROSESSIONS);
            day = arguments.getString(DAY_ARGS);
            mParentId = arguments.getString("parent_id");
            mLocationName = arguments.getString("location_name");
            isLocationMode = StringUtils.isNotBlank(mLocationName);
        }
        // Falls back to the device's default zone when no event config is available.
        Admin admin = CloudConfigFileManager.getEventConfig(getActivity());
        if (admin != null){
            mEventTimeZone = admin.getTimeZone();
        } else {
            mEventTimeZone = TimeZone.getDefault().getID();
        }
        // mDate stays null if the day is blank or fails to parse; isCurrentDay then stays false
        // and the loader receives a null date.
        if (StringUtils.isNotBlank(day)) {
            try {
                mDate = DateUtils.DATE_FORMAT.YEAR_MONTH_DAY.getDate(day);
            } catch (Exception e) {
                DDLog.e(TAG, e.getMessage(), e);
            }
        }
        UserContextCacheImpl.getInstance().addListener(mUserContextCacheListener);
        Date today = new Date();
        if (mDate != null) {
            isCurrentDay = org.apache.commons.lang3.time.DateUtils.isSameDay(today, mDate);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_day_list_view, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.agenda_list_recycler_view);
        // This reference is replaced below by the lookup of base_list_empty_text, which is the
        // view the rest of the class shows and hides.
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new NestedAgendaAdapter(mContext, getItemIsOnMyAgendaDrawable(), mHasMicroSessions, isLocationMode);
        mAdapter.setViewTrackerConstant("list");
        mRecyclerView.setAdapter(mAdapter);
        // The divider decoration is added only for lists without micro sessions.
        if (!mHasMicroSessions) {
            mDividerItemDecorationAgenda = new DividerItemDecorationAgenda(getActivity(), LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(mDividerItemDecorationAgenda);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onHorizontalScroll();
            }
        });

        mLoadingView = (ProgressBar) view.findViewById(R.id.base_list_progress);
        // The spinner stays visible until onLoadFinished hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView = (TextView) view.findViewById(R.id.base_list_empty_text);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the empty text hidden until the first load reports no data.
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load, run once the activity exists, since loadData calls getActivity().
        loadData();
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the singleton cache from calling loadData on a destroyed fragment.
        UserContextCacheImpl.getInstance().removeListener(mUserContextCacheListener);
        super.onDestroy();
    }

    @Override
    protected void trackFragmentView() {
        // Tracks nothing without a list id or loaded items. When a parent id is present, the view
        // is recorded as a session list carrying every item id; otherwise only the first item's id
        // is recorded.
        if (!StringUtils.isEmpty(mListId) && mAgendaViewModels != null && mAgendaViewModels.size() > 0) {
            if (StringUtils.isNotEmpty(mParentId)) {
                trackSessionView();
            } else {
                MetricBuilder.create().setMetricType("view")
                        .setIdentifier("list")
                        .addMetadata("ListId", mListId)
                        .addMetadata("FirstItemId", mAgendaViewModels.get(0).item.getId())
                        .track();
            }
        }
    }
    // HELPERS
    protected int getCurrentEventPosition(@NonNull List<AgendaViewModel> agendaViewModels, int defaultPosition) {

        // Counts the leading models whose end time lies in the past and stops at the first one
        // that has not ended or whose end time is not positive. For example, at 10:30 with ends at
        // 9:00, 10:00 and 11:00, it returns 2. A model with neither an item nor a meeting reuses
        // the previous model's end time. If every model has ended, or the list is empty (0 equals
        // size 0), it returns defaultPosition.
        int currentEvent = 0;
        long date = 0;
        for(AgendaViewModel model : agendaViewModels){
            if(model.item != null) {
                date = model.item.getEndDate().getTime();
            }else if (model.meeting != null){
                date = model.meeting.getTime().getEndTime().getTime();
            }
            if (date <= 0 || !DateUtils.isInPast(new Date(date))) {
                break;
            } else {
                currentEvent++;
            }
        }
        return (currentEvent != agendaViewModels.size()) ? currentEvent : defaultPosition;
    }

    /**
     * Builds the tinted marker the adapter shows for items on the user's agenda, coloured with the
     * primary colour.
     */
    protected Drawable getItemIsOnMyAgendaDrawable() {
        return UIUtils.colorImageDrawablesAndMutate(
                R.drawable.added_to_agenda, getActivity(),
                UIUtils.getPrimaryColor(getActivity()));
    }

    /**
     * Returns true in this class; subclasses can override it.
     */
    protected boolean showAddToMyAgendaButton(){
        return true;
    }

    protected void scrollToCurrentEvent(@NonNull List<AgendaViewModel> agendaViewModels) {

        // Also updates the shared currentEventPosition field, which onHorizontalScroll reports to
        // the now button.
        currentEventPosition = getCurrentEventPosition(agendaViewModels, -1);
        if (currentEventPosition != -1 && isAdded()) {
            // Offset 0 puts the current event at the top of the list. Nothing happens when there
            // is no current event or the fragment is not added.
            mLayoutManager.scrollToPositionWithOffset(currentEventPosition, 0);
        }
    }

    private void trackSessionView() {
        List<Object> ids = new ArrayList<>();
        // Reads item.getId() from every model, so each model in a session list must carry an item.
        for (AgendaViewModel viewModel : mAgendaViewModels){
            ids.add(viewModel.item.getId());
        }
        MetricBuilder.create().setMetricType("view")
                .setIdentifier("list")
                .addMetadata("Items", ids)
                .addMetadata("Type", "Sessions")
                .addMetadata("AssociatedViewItemId", mParentId)
                .track();
    }
}
