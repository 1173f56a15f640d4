/*
 * Shows a scrolling list of notification rows loaded through a CursorLoader, newest first, and
 * lets the user open a row or mark all rows read. onCreateView creates the adapter with no cursor
 * and restarts the loader. onLoadFinished swaps in each new cursor and sends a view metric once
 * per fragment instance. Each row is filled by NotificationAdapter from a NotificationViewModel
 * read at the cursor's current position. An unread count arrives as a sticky event-bus event
 * between onStart and onStop, and it decides whether the clear-all menu item is hidden.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Date;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.events.NotificationCountUpdateEvent;
import me.welretor.model.Admin;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.CircularPersonView;
import me.welretor.views.SquareImageView;

import org.apache.commons.lang3.StringUtils;

public class NotificationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument key for the unread count given to getInstance; onLoadFinished reads it to work out
     * the cleared count for the view metric.
     */
    public static final String UNREAD_COUNT = "unread_count";
    /**
     * Identifies this fragment's single loader to the LoaderManager; restartLoader and the
     * callbacks rely on it staying unique within this fragment.
     */
    private static final int NOTIFICATION_LOADER_ID = 127;
    private static final String LIST_SCROLL_POSITION = "notification_list_scroll_position";
    private Context mContext;
    private NotificationAdapter notificationsAdapter;
    private ListView notificationsView;
    private NotificationsManager mNotificationsManager;
    /**
     * Filled from saved state in onCreate. onResume applies it only when it holds at least two
     * values: the list position first, then the pixel offset from the top.
     */
    private int[] mCurrentScrollPositionArray;
    /**
     * Stays 0 until a count event arrives or clear-all is chosen, and onPrepareOptionsMenu hides
     * clear-all while it is 0.
     */
    private int mNotificationCount;
    /**
     * Guards the one-time view metric in onLoadFinished, so later reloads of the same fragment
     * don't send it again.
     */
    private boolean isTracked = false;

    /**
     * Views are inflated in newView and filled in bindView each time a row is reused. bindView
     * therefore sets visibility both ways, so a recycled row doesn't keep the previous row's
     * state.
     */
    private class NotificationAdapter extends CursorAdapter {
        LayoutInflater inflater;

        public NotificationAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Passing the parent applies its layout params, and false leaves attaching the row to
            // the ListView.
            return inflater.inflate(R.layout.notification_list_item, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // CursorAdapter has already moved the cursor to the row being bound, so the view model
            // reads that row's columns.
            final NotificationViewModel notification = new NotificationViewModel(cursor);
            TextView label = (TextView) view.findViewById(R.id.notification_list_item_text);
            TextView subtitle = (TextView) view.findViewById(R.id.notification_list_item_time);
            CircularPersonView icon = (CircularPersonView) view.findViewById(R.id.notification_list_item_icon);
            SquareImageView postImage = (SquareImageView) view.findViewById(R.id.notification_list_item_post_image);
            View overlay = view.findViewById(R.id.notification_list_item_overlay);

            if (notification.isHidden()) {
                overlay.setVisibility(View.VISIBLE);
            } else {
                overlay.setVisibility(View.GONE);
            }

            // The cursor-built source is never null but may have a blank user id. In that case the
            // event config's icon is shown instead, when it has one.
            User user = notification.getSource();
            if (user != null && StringUtils.isNotBlank(user.getUserId())) {
                icon.setUserData(user, 1, getViewTrackerConstant());
            } else {
                Admin adminUser = EventConfigManager.getInstance(getActivity()).getEventConfig();
                if (adminUser != null && StringUtils.isNotBlank(adminUser.getIcon())) {
                    icon.setGenericData(adminUser.getIcon(), null);
                }
            }

            // The post thumbnail is shown only for a non-blank URL; Picasso's fit() scales the
            // image to the view's measured size.
            if (StringUtils.isNotBlank(notification.getPostImageUrl())) {
                postImage.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load(notification.getPostImageUrl()).fit().into(postImage);
            } else {
                postImage.setVisibility(View.GONE);
            }

            // When there is no event config, an empty event name is passed to the span builder.
            Admin eventConfig = EventConfigManager.getInstance(context).getEventConfig();
            CharSequence full = notification.getFullNotificationSpan(eventConfig != null ? eventConfig.getName() : "", context);
            label.setText(full);
            Date updated = notification.getUpdated();
            if (updated != null) {
                // Relative time with minute resolution, measured against the clock at bind time,
                // so the text only changes when the row is bound again.
                subtitle.setText(DateUtils.getRelativeTimeSpanString(updated.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            }
            // A new listener is set on each bind, capturing the view model of the row just bound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = notification.getNotificationIntent(mContext);
                    if (intent != null) {
                        startActivity(notification.getNotificationIntent(mContext));
                    }
                    // The row is marked read whether or not an intent was found to open.
                    mNotificationsManager.markNotificationAsRead(notification.getId());
                }
            });
        }
    }

    /**
     * Factory that stores the unread count in the fragment arguments, which the framework keeps
     * across fragment recreation.
     */
    public static NotificationFragment getInstance(int unReadCount) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(UNREAD_COUNT, unReadCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * EventBus calls this on the main thread. The isAdded check skips the update when the fragment
     * has no activity to invalidate the menu on.
     */
    public void onEventMainThread(NotificationCountUpdateEvent event) {
        if (isAdded()) {
            mNotificationCount = event.getCount();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for the adapter, the loader and Picasso, so
        // it is set here before onCreateView needs it.
        mContext = getActivity();
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            mCurrentScrollPositionArray = savedInstanceState.getIntArray(LIST_SCROLL_POSITION);
        }
        mNotificationsManager = new NotificationsManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications, container, false);
        notificationsView = (ListView) view.findViewById(R.id.notifications_list);

        ViewCompat.setNestedScrollingEnabled(notificationsView, true);
        // Starts with no cursor; rows appear when onLoadFinished swaps one in.
        notificationsAdapter = new NotificationAdapter(mContext, null, 0);

        notificationsView.setAdapter(notificationsAdapter);
        // The ListView switches to this view whenever the adapter has no rows, including before
        // the first load.
        notificationsView.setEmptyView(view.findViewById(android.R.id.empty));

        notificationsView.setItemsCanFocus(true);
        setFlockActionBarTitle(R.string.notifications);
        setActionBarDisplayShowTitleEnabled(true);
        // restartLoader discards any earlier loader with this id, so every view creation runs a
        // fresh query.
        getLoaderManager().restartLoader(NOTIFICATION_LOADER_ID, null, this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers the last posted count event at once, so the menu reflects
        // the current count on start; unregister in onStop balances it.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores an empty array under the scroll key. onResume only restores a position from an
        // array with at least two values.
        outState.putIntArray(LIST_SCROLL_POSITION, new int[0]);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the destroyed list; the null check covers a view that was
        // never created.
        if (notificationsView != null) {
            notificationsView.setAdapter(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem clearAllButton = menu.findItem(R.id.menu_clear_all);
        // Only hides the item. With a nonzero count the item keeps the visibility the menu
        // resource gives it.
        if (clearAllButton != null && mNotificationCount == 0) {
            clearAllButton.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.menu_clear_all) {
            // The count is zeroed before the menu is invalidated, so the following
            // onPrepareOptionsMenu hides clear-all.
            mNotificationCount = 0;
            mNotificationsManager.markAllNotificationAsRead();
            getActivity().supportInvalidateOptionsMenu();
            trackClearAllButton();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public String getViewTrackerConstant() {
        // Used both as the metric identifier and as the tracker constant passed to each row's
        // person view.
        return "notifications";
    }

    @Override
    public void onResume() {
        super.onResume();
        // notificationsView exists here because onCreateView runs before onResume.
        if (mCurrentScrollPositionArray != null && mCurrentScrollPositionArray.length >= 2) {
            notificationsView.setSelectionFromTop(mCurrentScrollPositionArray[0], mCurrentScrollPositionArray[1]);
        }
    }


    /**
     * Left empty; this screen's view metric is sent from onLoadFinished, where the row count is
     * known.
     */
    @Override
    protected void trackFragmentView() {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, so all rows are loaded, ordered newest first by notification_updated. The
        // projection's column order is what NotificationViewModel's fixed cursor indexes read.
        return new CursorLoader(mContext, NotificationsTable.CONTENT_URI, UtilCursor.INotificationQuery.PROJECTION, null, null, "notification_updated DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Track the view only once, on the first load
        if (!isTracked) {
            // Example: 10 rows with an unread count of 3 sends Count 10 and CountCleared 7. A null
            // cursor sends 0 for both, and missing arguments count as 0 unread.
            int unreadCount = getArguments() != null ? getArguments().getInt(UNREAD_COUNT) : 0;
            trackNotificationFragmentView((data != null) ? data.getCount() : 0, (data != null) ? data.getCount() - unreadCount : 0);
            isTracked = true;
        }
        // swapCursor doesn't close the old cursor; the loader manages the lifetime of the cursors
        // it delivers.
        notificationsAdapter.swapCursor(data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void trackNotificationFragmentView(final int countDisplayed, final int countClearedToday) {
        // Always true here, since getViewTrackerConstant returns a fixed string.
        if (getViewTrackerConstant() != null) {
            MetricBuilder.create()
                    .setMetricType("view")
                    .addMetadata("Count", countDisplayed)
                    .addMetadata("CountCleared", countClearedToday)
                    .setIdentifier(getViewTrackerConstant())
                    .track();
        }
    }

    private void trackClearAllButton() {
        // Action metric with a fixed identifier, sent each time clear-all is chosen.
        MetricBuilder.create().setMetricType("action").setIdentifier("notificationsClearAllButton").track();
    }
}
