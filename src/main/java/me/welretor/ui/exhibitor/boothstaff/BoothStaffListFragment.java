/*
 * Lists the booth staff users of one exhibitor, loaded from the local database by the item id in
 * its arguments and sorted by last name. A missing or blank id shows an error toast and finishes
 * the activity. The fragment listens to the user-context cache from onCreate until onDestroy, and
 * each cache update restarts the loader so the list is queried again. On the first non-null load
 * it logs one view metric. That metric holds each user's id, position, follow state and whether
 * the user has an image. Search, data sync and the options menu are left empty.
 */
package me.welretor.ui.exhibitor.boothstaff;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.model.User;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class BoothStaffListFragment extends BaseUserListFragment implements UserContextCacheListener {
    /**
     * The same key is written by newInstance and read by getIntentArgs.
     */
    public static final String ARG_ITEM_ID = "itemId";

    private Context mContext;
    private String mItemId;
    /**
     * Set at the start of the first tracked load, so later reloads, for example after a cache
     * update, send no further view metric.
     */
    private boolean hasViewBeenTracked = false;

    public static BoothStaffListFragment newInstance(String itemId) {
        BoothStaffListFragment fragment = new BoothStaffListFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_ITEM_ID, itemId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void userContextCacheUpdated() {
        // Skips the restart while the fragment is not added, so the loader manager is only used
        // while attached.
        if (isAdded()) {
            getLoaderManager().restartLoader(getLoaderIdentifier(), null, this);
        }
    }

    @Override
    public int getCircularPersonViewType() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFlockActionBarTitle(R.string.booth_staff);
        // Paired with removeListener in onDestroy.
        UserContextCacheImpl.getInstance().addListener(this);
    }

    @Override
    protected void getIntentArgs() {
        // A missing key and a blank value are handled the same way, with a toast and the host
        // activity finished; the toast uses mContext from onAttach.
        if (getArguments() == null || !getArguments().containsKey(ARG_ITEM_ID)) {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        else {
            mItemId = getArguments().getString(ARG_ITEM_ID);
            if (StringUtils.isBlank(mItemId)) {
                Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    @Override
    protected int getLoaderIdentifier() {
        // Id 0 is also used by userContextCacheUpdated to restart this loader.
        return 0;
    }

    @Override
    protected void triggerDataSync() {
    }

    @Override
    protected void goSearch() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UserContextCacheImpl.getInstance().removeListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // The base class handles the cursor first, and then the view is tracked from that same
        // cursor.
        trackViewWithFollowersMetadata(cursor);
    }

    @Override
    protected CursorAdapter createCursorAdapter() {
        return new AbstractListView.CustomCursorAdapter(getActivity(), getCursor(), getGroupColumn(), false);
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // Sorts by last name with localized collation, with user id breaking ties between equal
        // last names.
        return new CursorLoader(getActivity(), UserExhibitorMappingTable.buildGetLocalBoothStaffUsersByExhibitorId(mItemId),
                UtilCursor.IUserDetailsQuery.PROJECTION, null, null, "last_name COLLATE LOCALIZED, user.user_id");
    }

    /**
     * Tracks the view once, with each user's id, position and followed status.
     *
     * @param cursor cursor to be tracked
     */
    private void trackViewWithFollowersMetadata(Cursor cursor) {
        if (hasViewBeenTracked || cursor == null) {
            return;
        }

        // The flag is set before reading, so a read that throws is not retried on a later load.
        hasViewBeenTracked = true;
        List<TrackerHelper.TrackedUser> usersToTrack = new ArrayList<>();

        int position = 0;
        try {
            // moveToNext reads from the cursor's current position onward; positions are counted
            // from 0 in that order, and the image flag is true when the image URL is not blank.
            while (cursor.moveToNext()) {
                User user = User.createUserFromCursor(cursor);
                boolean following = UserContextCacheImpl.getInstance().isFollowing(user.getUserId());
                usersToTrack.add(new TrackerHelper.TrackedUser(user.getUserId(), position++, following, StringUtils.isNotBlank(user.getImageUrl())));
            }
        } catch (Exception e) {
            // Any failure while reading logs the error and drops the whole metric, including users
            // read so far.
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            return;
        }

        MetricBuilder builder = MetricBuilder.create();
        builder.setMetricType("view")
                .setIdentifier("list");

        // An empty list sends nothing, but the view still counts as tracked.
        if (usersToTrack.size() > 0) {
            builder.addMetadata("Users", usersToTrack);
            builder.track();
        }

    }
}
