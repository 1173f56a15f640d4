/*
 * Shows a scrolling feed of activity groups read from a local content provider, while ServerApi
 * syncs fill that provider and report progress back through a CResultReceiver. The launch URI
 * picks the feed type, and the feed type selects both the loader query and the server call. Loader
 * 0 loads the groups, and each finished group load restarts loader 1 for the individual
 * activities. Only when loader 1 finishes does the adapter get both cursors and the paging date
 * mModifiedBefore move to the oldest loaded group. Paging, pull-to-refresh, a timed background
 * fetch and event-bus events all end in triggerDataSync or doRefresh.
 */
package me.welretor.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.action.ApiErrorHandler;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.cache.cursoradaptors.ActivityCursorAdapter;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserTable;
import me.welretor.events.Event;
import me.welretor.events.PhotoUploadedEvent;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.user.profilev2.ProfileV2ActivityFeedFragment;
import me.welretor.ui.util.FabInfiniteScrollListener;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.LogUtils;
import me.welretor.views.activityfeed.ActivityInfoClickListener;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;

import org.apache.commons.lang3.StringUtils;

public class ActivityFeedFragment extends BaseListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, CResultReceiver.Receiver, UserContextCacheListener {
    public static final String TAG = LogUtils.getTag(ActivityFeedFragment.class);
    /**
     * Loader id for the group cursor; onLoadFinished and onLoaderReset branch on it.
     */
    public static final int GLOBAL_LOADER_ID = 0;
    /**
     * Loader id for the per-activity cursor, restarted each time the group loader delivers.
     */
    private static final int FEED_ITEMS_LOADER = 1;
    protected Context mContext;
    /**
     * Used as the request code in handleNewPostClick and matched again in onActivityResult.
     */
    public static final int REFRESH_RESULT_CODE = 1;
    /**
     * Applied to all four sides of the floating button in setupFloatingActionButton.
     */
    private static final int MARGIN = 16;
    /**
     * Serves both as the boolean extra read from a result intent and as the event type matched
     * case-insensitively in onEvent(Event).
     */
    public static final String SHOULD_REFRESH_KEY = "shouldRefresh";
    /**
     * Request code handed to PermissionsManager for the location prompt.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private ActivityCursorAdapter mAdapter;
    protected Uri mLoaderUri;
    private CResultReceiver mReceiver;
    /**
     * Latest group cursor from loader 0, kept so the item loader's callback can swap it back in
     * together with the matching item cursor.
     */
    private Cursor mGroupFeedCursor;
    /**
     * Type of feed being displayed, determines type of request to make to API.
     */
    protected FeedType mFeedType = FeedType.DEFAULT;

    /**
     * Cleared when a sync result carries EMPTY_LIST or PAGE_END, and set again by doRefresh;
     * exposed only through hasMore().
     */
    private boolean mHasMore = true;

    private SwipeRefreshLayout mPullToRefreshLayout;
    private View mFooterView;
    /**
     * Saved in onCreate and restored in onDestroy, because the fragment forces sensor portrait
     * while it exists.
     */
    private int mPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    /**
     * Set only by an error result with code 1000 and cleared only by result code 1; every result
     * in between redraws the error frame from it.
     */
    private boolean isNetworkSyncError = false;
    /**
     * Paging point for sync requests: null asks for the newest page, otherwise it holds the
     * updated time of the oldest loaded group so the next request continues below it.
     */
    private Date mModifiedBefore;
    // Delay between background refreshes of the global feed.
    private static final int ACTIVITY_FEED_REFRESH_INTERVAL = 45 * 1000;
    /**
     * Static, so it is shared by all instances and replaced by each onCreate; it drives the
     * periodic fetchDataRunnable.
     */
    private static Handler mDataFetchHandler;
    private TextView mLoadMoreTextView;

    private FloatingActionButton mFloatingActionButton;

    /**
     * Shows the loading view and hides the empty view while loading, and the reverse otherwise.
     * Any exception thrown while toggling them is ignored.
     */
    public void updateCustomEmptyView(boolean isLoading) {
        try {
            if (isLoading) {
                mLoadingView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * For USER, ITEM and HASHTAG feeds the last path segment of mLoaderUri becomes the grouping
     * id. For example, a loader URI ending in 42 queries groups for 42; every other feed reads the
     * whole group table. Rows come newest first by updated, so the last row is the oldest, which
     * updateModifiedBefore relies on.
     */
    public Loader<Cursor> createActivitiesLoader() {
        Uri queryUri = null;
        if (mFeedType == FeedType.ITEM || mFeedType == FeedType.USER
                || mFeedType == FeedType.HASHTAG) {
            queryUri = ActivityGroupTable.buildActivitiesByActivityGroupingIdUri(mLoaderUri
                    .getLastPathSegment());
        } else {
            queryUri = ActivityGroupTable.CONTENT_URI;
        }
        return new CursorLoader(getActivity(), queryUri, UtilCursor.IActivityGroupsQuery.PROJECTION, null,
                null, "updated DESC");
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.mHasMore = hasMore;
    }

    protected enum FeedType {
        DEFAULT, USER, ITEM, HASHTAG
    }

    /**
     * Delivered by EventBus after the registration in onCreate; any photo upload refreshes the
     * feed.
     */
    public void onEvent(PhotoUploadedEvent uploadEvent) {
        doRefresh();
    }

    public void onEvent(Event event) {
        if (SHOULD_REFRESH_KEY.equalsIgnoreCase(event.getEventType())) {
            doRefresh();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == GLOBAL_LOADER_ID) {
            return createActivitiesLoader();
        } else if (id == FEED_ITEMS_LOADER) {
            return new CursorLoader(getActivity(), ActivityTable.CONTENT_URI,
                    UtilCursor.IActivityQuery.PROJECTION, null, null, "created DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == GLOBAL_LOADER_ID) {
            mGroupFeedCursor = data;
            // The item loader is restarted on every group change so the item cursor is requeried
            // against the new groups.
            getLoaderManager().restartLoader(FEED_ITEMS_LOADER, null, this);
            // Swapped at once so the list shows the new groups before their items arrive.
            mAdapter.swapCursor(mGroupFeedCursor);
        } else if (loader.getId() == FEED_ITEMS_LOADER) {
            // The item cursor is applied only while the held group cursor is still open.
            if (!mGroupFeedCursor.isClosed()) {
                mAdapter.setItemCursor(data);
                // The event carries the paging date from before this load; the next line moves it
                // afterwards.
                EventBus.getDefault().post(new ActivityItemCursorDataChangedEvent(mModifiedBefore));
                // Moves the paging date to the oldest loaded group before any scroll-triggered
                // sync can use it.
                updateModifiedBefore(mGroupFeedCursor);
                mAdapter.swapCursor(mGroupFeedCursor);
                mAdapter.notifyDataSetChanged();
                setListShown(true);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == GLOBAL_LOADER_ID) {
            mAdapter.setItemCursor(null);
            mGroupFeedCursor = null;
            mAdapter.swapCursor(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REFRESH_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra(SHOULD_REFRESH_KEY, false)) {
                getAbsListView().setSelection(0);
                doRefresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreviousOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        mReceiver = new CResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        this.mContext = getActivity();
        setHasOptionsMenu(true);
        informActionBarModeChange(0);
        mLoaderUri = getActivity().getIntent().getData();
        if (mLoaderUri == null) {
            if (getArguments() != null
                    && StringUtils.isNotBlank(getArguments().getString("ARGS"))) {
                mLoaderUri = Uri.parse(getArguments().getString("ARGS"));
            } else {
                mLoaderUri = ActivityGroupTable.CONTENT_URI;
            }
        }
        if (UserTable.isUserUri(mLoaderUri)) {
            mFeedType = FeedType.USER;
        } else if (ItemTable.isItemUri(mLoaderUri)) {
            mFeedType = FeedType.ITEM;
        } else if (HashtagTable.isHashtagUri(mLoaderUri)) {
            mFeedType = FeedType.HASHTAG;
        }
        mDataFetchHandler = new Handler();
        EventBus.getDefault().register(this);
        // Starts the background fetch loop; fetchDataRunnable reposts itself after each run.
        mDataFetchHandler.postDelayed(fetchDataRunnable, ACTIVITY_FEED_REFRESH_INTERVAL);
    }

    /**
     * Every interval it requests the newest page (null date) of the global group feed, whatever
     * mFeedType is, and then reschedules itself. The loop only stops when onPause clears the
     * handler.
     */
    private Runnable fetchDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (mReceiver != null) {
                ServerApi.getActivityFeedGroups(null, mReceiver, false);
            }
            if (mDataFetchHandler != null) {
                mDataFetchHandler.postDelayed(fetchDataRunnable, ACTIVITY_FEED_REFRESH_INTERVAL);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFooterView = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_more, null, false);
        ListView listView = (ListView) getAbsListView();
        ColorDrawable sage = new ColorDrawable(getResources().getColor(
                android.R.color.transparent));
        listView.addFooterView(mFooterView);
        listView.setDivider(sage);
        // If an adapter already exists from an earlier view, it is unregistered from EventBus
        // before being replaced.
        if (mAdapter != null) {
            EventBus.getDefault().unregister(mAdapter);
        }
        mAdapter = createAdapter();
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
                mAdapter);
        swingBottomInAnimationAdapter.setAbsListView(listView);
        listView.setAdapter(swingBottomInAnimationAdapter);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setBackgroundColor(getResources()
                .getColor(R.color.card_holder_background_color));
        listView.setClipToPadding(false);
        int paddingDisance = getResources().getDimensionPixelSize(R.dimen.feed_list_padding);
        listView.setPadding(paddingDisance, paddingDisance, paddingDisance, paddingDisance);
        listView.setDividerHeight(paddingDisance);
        // Filtered feeds show the list at once. The global feed stays hidden until the item
        // loader's onLoadFinished calls setListShown(true).
        if (mFeedType == FeedType.USER || mFeedType == FeedType.ITEM
                || mFeedType == FeedType.HASHTAG) {
            setListShown(true);
        } else {
            setListShown(false);
        }
        // The first sync runs only when no paging date exists yet, that is, on first creation or
        // after a refresh reset it.
        if (mModifiedBefore == null) {
            triggerDataSync();
        }
        listView.setSelector(android.R.color.transparent);
        // onLoadMore syncs only once a paging date exists, so scrolling before the first page
        // loads does not repeat the newest-page request.
        FabInfiniteScrollListener floatingActionButtonScrolllistener = new FabInfiniteScrollListener(
                10) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (mModifiedBefore != null) {
                    triggerDataSync();
                }
            }
        };
        // mFloatingActionButton is assigned in onCreateView, which the fragment lifecycle runs
        // before this method.
        mFloatingActionButton.attachToListView(getAbsListView(),
                floatingActionButtonScrolllistener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().setRequestedOrientation(mPreviousOrientation);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(mAdapter);
        UserContextCacheImpl.getInstance().removeListener(this);
        mReceiver.clearReceiver();
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Cursor listItemCursor = mAdapter.getCursor();

        if (position < listItemCursor.getCount()) {
            ActivityInfoClickListener infoView = (ActivityInfoClickListener) v
                    .findViewById(R.id.activity_list_item_info);
            if (infoView != null) {
                listItemCursor.moveToPosition(position);
                ActivityFeedGroup feedGroup = new ActivityFeedGroup(listItemCursor,
                        Utils.createGsonParser());
                feedGroup.initFeedItemList(mAdapter.getItemCursor(), Utils.createGsonParser());
                infoView.onActivityItemClicked(feedGroup);
            }
        }
    }

    @Override
    public int getViewIdToInflate() {
        return R.layout.pull_to_refresh_list_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = super.onCreateView(inflater, container, savedInstanceState);
        final Context context = getActivity();
        setFlockActionBarTitle(getActionBarTitle());
        mPullToRefreshLayout = (SwipeRefreshLayout) convertView.findViewById(R.id.pull_to_refresh_layout);
        mPullToRefreshLayout.setColorSchemeColors(UIUtils.getPrimaryColor(mContext));
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });

        setupFloatingActionButton(convertView, context);
        mLoadMoreTextView = (TextView) convertView.findViewById(R.id.load_more);
        // Load-more clears the paging date and scrolls to the top, so the sync it starts fetches
        // the newest page.
        mLoadMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadMoreTextView.setVisibility(View.GONE);
                scrollToTop();
                mModifiedBefore = null;
                triggerDataSync();
            }
        });
        // The runtime location prompt is only shown on API 23 and above, and only when beacon
        // notifications are enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (StateManager.isBeaconNotificationEnabled(mContext)) {
                askLocationPermissionForBeacon();
            }
        }
        return convertView;
    }

    @Override
    public String getViewTrackerConstant() {
        return "activities";
    }

    @Override
    public void onResume() {
        super.onResume();
        getLoaderManager().restartLoader(GLOBAL_LOADER_ID, null, this);
        UserContextCacheImpl.getInstance().addListener(this);
        if (mDataFetchHandler != null) {
            mDataFetchHandler.removeCallbacks(fetchDataRunnable);
            mDataFetchHandler.postDelayed(fetchDataRunnable, ACTIVITY_FEED_REFRESH_INTERVAL);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        final Activity activity = getActivity();
        if (activity != null) {
            boolean isRefreshing = false;
            switch (resultCode) {
                case 1: {
                    isRefreshing = true;
                    isNetworkSyncError = false;
                    if (activity instanceof MainTabActivity) {
                        ((MainTabActivity) activity).hideNetworkErrorFrame();
                    } else if (activity instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) activity).hideNetworkErrorFrame();
                    }
                    break;
                }
                case 2: {
                    // A missing ERROR_CODE reads as 0, which leaves the error flag unchanged.
                    int errorCode = resultData.getInt("ERROR_CODE", 0);
                    if (errorCode == 1000) {
                        isNetworkSyncError = true;
                    }
                    ApiErrorHandler errorHandler = new ApiErrorHandler(activity);
                    ResponseException ex = new ResponseException(
                            resultData.getString(Intent.EXTRA_TEXT), errorCode);
                    errorHandler.onError(ex);
                    break;
                }
                case 3: {
                    // EMPTY_LIST counts by key presence alone, whatever its value; PAGE_END must
                    // be true.
                    if (resultData.containsKey("EMPTY_LIST") || resultData.getBoolean("PAGE_END")) {
                        setHasMore(false);
                        hideLoadingView();
                    }
                    break;
                }
                case 4: {
                    showLoadMoreView();
                    break;
                }
                default:
                    break;
            }
            // The frame follows the sticky flag, so after an error it stays visible through later
            // results until a result 1 arrives.
            if (isNetworkSyncError) {
                if (activity instanceof MainTabActivity) {
                    ((MainTabActivity) activity).showNetworkErrorFrame();
                } else if (activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).showNetworkErrorFrame();
                }
            } else {
                if (activity instanceof MainTabActivity) {
                    ((MainTabActivity) activity).hideNetworkErrorFrame();
                } else if (activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).hideNetworkErrorFrame();
                }
            }

            if (activity instanceof MainTabActivity) {
                ((MainTabActivity) activity).updateRefreshStatus(isRefreshing);
            } else if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).updateRefreshStatus(isRefreshing);
            }

            // Shows the loading view only while refreshing, and the empty view otherwise.
            updateCustomEmptyView(isRefreshing);
            if (!isRefreshing) {
                endRefresh();
            }
        }
    }

    @Override
    public void userContextCacheUpdated() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabBarReClicked() {
        super.onTabBarReClicked();
        scrollToTop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDataFetchHandler != null) {
            mDataFetchHandler.removeCallbacksAndMessages(null);
        }
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    @Override
    protected void trackFragmentView() {
        MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("view")
                .setIdentifier(getViewTrackerConstant());
        String type = "global";
        if (mFeedType == FeedType.ITEM) {
            type = "item";
            String itemId = mLoaderUri.getLastPathSegment();
            metricBuilder.addMetadata("ItemId", itemId);
        } else if (mFeedType == FeedType.HASHTAG) {
            type = "hashtag";
            metricBuilder.addMetadata("Hashtag", mLoaderUri.getLastPathSegment());
        } else if (mFeedType == FeedType.USER) {
            type = "user";
            metricBuilder.addMetadata("UserId", mLoaderUri.getLastPathSegment());
        }
        metricBuilder.addMetadata("Type", type);
        metricBuilder.track();
    }

    /**
     * Posted to the list so the selection runs after pending layout. Inside MainTabActivity it
     * also calls hideBottomBar(false).
     */
    private void scrollToTop() {
        if (getAbsListView() != null) {
            getAbsListView().post(new Runnable() {
                @Override
                public void run() {
                    getAbsListView().setSelection(0);
                    if (getActivity() instanceof MainTabActivity) {
                        ((MainTabActivity) getActivity()).hideBottomBar(false);
                    }
                }
            });
        }
    }

    /**
     * Both callbacks are empty, so nothing here acts on the outcome of the request.
     */
    private void askLocationPermissionForBeacon() {
        String permissionName = Manifest.permission.ACCESS_COARSE_LOCATION;
        final Map<String, String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(permissionName, mContext.getString(R.string.location));
        PermissionsManager.askMultiplePermissions(permissionMessageMap, this, REQUEST_CODE_ASK_PERMISSIONS, new PermissionsManager.PermissionGrantedCallback() {
            @Override
            public void takeAction(int requestCode) {
            }

            @Override
            public void takeCancelAction(int requestCode) {
            }
        }, getActivity(), "Please grant location access so this app can detect beacons");
    }

    protected String getActionBarTitle() {
        return getString(R.string.activity);
    }

    /**
     * Used to keep the floating button off the profile subclass.
     */
    private boolean isNotProfileFragment() {
        return !(this instanceof ProfileV2ActivityFeedFragment);
    }

    /**
     * The button is shown only outside the profile subclass and when the DISABLE_STATUS_UPDATE
     * setting is off; otherwise it is set to GONE. Its pressed colour is the primary colour
     * darkened with factor 0.9.
     */
    private void setupFloatingActionButton(View convertView, final Context context) {
        mFloatingActionButton = (FloatingActionButton) convertView.findViewById(R.id.button_floating_action);
        UIUtils.setMargins(mFloatingActionButton, MARGIN, MARGIN, MARGIN, MARGIN);
        boolean isStatusUpdateDisableMode = CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.DISABLE_STATUS_UPDATE);
        if (isNotProfileFragment() && !isStatusUpdateDisableMode) {
            mFloatingActionButton.setColorNormal(UIUtils.getPrimaryColor(context));
            mFloatingActionButton.setColorPressed(UIUtils.getDarkerPrimaryColorWithHSB(context, 0.9f));
            mFloatingActionButton.setColorRipple(UIUtils.getAccentColor(context));
            mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleNewPostClick();
                }
            });

        } else {
            mFloatingActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * On item feeds the item id is passed to the compose screen. The REFRESH_RESULT_CODE request
     * code lets onActivityResult refresh the feed when it returns.
     */
    private void handleNewPostClick() {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("newStatusUpdateButton")
                .addMetadata("View", "activities").track();
        Intent intent;
        if (mFeedType == FeedType.ITEM) {
            String itemId = mLoaderUri.getLastPathSegment();
            intent = UpdateFragmentActivity.createIntent(getActivity(), itemId);
        } else {
            intent = new Intent(getActivity(), UpdateFragmentActivity.class);
        }
        startActivityForResult(intent, REFRESH_RESULT_CODE);
    }

    /**
     * The paging date is cleared before the sync so the newest page is fetched, and paging is
     * re-enabled. The spinner shown here is cleared by endRefresh once a result other than 1
     * arrives.
     */
    protected void doRefresh() {
        mModifiedBefore = null;
        triggerDataSync();
        setHasMore(true);
        mPullToRefreshLayout.setRefreshing(true);
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("refreshButton").addMetadata("View", "activities").track();
    }

    /**
     * Also hides the load-more footer that triggerDataSync showed.
     */
    protected void endRefresh() {
        mPullToRefreshLayout.setRefreshing(false);
        hideLoadingView();
    }

    protected ActivityCursorAdapter createAdapter() {
        return new ActivityCursorAdapter(mContext);
    }

    /**
     * Shows the footer, then calls the server method matching the feed type, passing
     * mModifiedBefore as the paging date and the last URI segment as the user id, item id or tag.
     * mFooterView comes from onActivityCreated, so this must not run earlier.
     */
    protected void triggerDataSync() {
        mFooterView.setVisibility(View.VISIBLE);
        if (mFeedType == FeedType.USER) {
            String userId = mLoaderUri.getLastPathSegment();
            ServerApi.getActivityFeedForUser(mModifiedBefore, userId, mReceiver);
        } else if (mFeedType == FeedType.ITEM) {
            String itemId = mLoaderUri.getLastPathSegment();
            ServerApi.getActivityFeedForItem(mModifiedBefore, itemId, mReceiver);
        } else if (mFeedType == FeedType.HASHTAG) {
            String hashTag = mLoaderUri.getLastPathSegment();
            ServerApi.getActivityFeedForHashTag(mModifiedBefore, hashTag, mReceiver);
        } else {
            ServerApi.getActivityFeedGroups(mModifiedBefore, mReceiver, true);
        }
    }

    /**
     * The group cursor is sorted by updated descending, so its last row is the oldest. For
     * example, rows updated 3000, 2000, 1000 end with the paging date at 1000 ms. An empty cursor
     * leaves the date unchanged.
     */
    private void updateModifiedBefore(Cursor cursor) {
        if (cursor.moveToLast()) {
            int columnIndex = cursor.getColumnIndex("updated");
            Date d = new Date(cursor.getLong(columnIndex));
            if (mModifiedBefore == null || mModifiedBefore.compareTo(d) > 0) {
                mModifiedBefore = d;
            }
            mModifiedBefore = d;
        }
    }

    private void hideLoadingView() {
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * Shown only while the activity is in a valid state and the view has been bound in
     * onCreateView.
     */
    private void showLoadMoreView() {
        if (UIUtils.isActivityInValidState(getActivity()) && mLoadMoreTextView != null) {
            mLoadMoreTextView.setVisibility(View.VISIBLE);
        }
    }
}
