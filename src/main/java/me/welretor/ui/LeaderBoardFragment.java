/*
 * Shows a leaderboard of users sorted by score, highest first, either for everyone or for one user
 * group, with a coloured bar behind each score sized to that score. Loader results are swapped
 * into the list adapter, and the first row's score, the top score, sets a pixels-per-point scale.
 * The bar's maximum width comes from the screen width in onActivityCreated, and getViewImpl
 * multiplies the two for each row. Tapping a row opens that user's profile.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;
import me.welretor.views.UserGroupsNavigationCursor;

import org.apache.commons.lang3.StringUtils;

/**
 * LeaderboardFragment class
 *
 *
 */

public class LeaderBoardFragment extends CUsersListFragment {

    private static final int ALL_GROUP_ID = 1;
    /**
     * Loader id for the score list; createCursorLoader and onLoadFinished handle only this id
     * themselves and pass other ids to the superclass.
     */
    private static final int USER_POINTS_LIST_LOADER_ID = 205;

    private Context mContext;
    private String mLoggedInUserId;
    private ListView mListView;
    /**
     * Widest a bar may be, in pixels; stays 0 unless onActivityCreated finds a ListView, in which
     * case every bar gets width 0.
     */
    private float mMaxWidth = 0;
    /**
     * Marks whether a row has set the scale yet; only a bind while it is 0 calls
     * calculatePixelPerPoint.
     */
    private int mRowId = 0;
    /**
     * Bar pixels per point of score, taken from the top score so the leader's bar fills mMaxWidth.
     */
    private float mPixelPerPoint = 0.0f;
    private int mLinkColor;


    public static LeaderBoardFragment createFragment() {
        return new LeaderBoardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate runs; getViewImpl compares each row's user id with
        // mLoggedInUserId to highlight the current user.
        mContext = getActivity();
        mLoggedInUserId = StateManager.getUserId(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == USER_POINTS_LIST_LOADER_ID) {
            Uri userPointsUri = Uri.EMPTY;
            // A missing or empty bundle, or an id of "All" in any case, loads the full
            // leaderboard; any other id loads that group's board. A non-empty bundle without "id"
            // gives null, which "" + groupid turns into the text "null".
            if (args != null && !args.isEmpty()) {
                String groupid = args.getString("id");
                if ("All".equalsIgnoreCase(groupid)) {
                    userPointsUri = UserTable.LEADERBOARD_URI;
                } else {
                    userPointsUri = UserTable.buildLeaderboardForUserGroupUri("" + groupid);
                }
            } else {
                userPointsUri = UserTable.LEADERBOARD_URI;
            }

            // Sorted by score descending, so the first row holds the top score that sets the bar
            // scale.
            cursorLoader = new CursorLoader(
                    getActivity(),
                    userPointsUri,
                    UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
                    "score DESC");

        } else {
            cursorLoader = super.createCursorLoader(id, args);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // The adapter is fed only for this loader and only once it exists; the scale is then reset
        // from the new first row, so bars follow the current top score after a reload or group
        // change.
        if (loader.getId() == USER_POINTS_LIST_LOADER_ID && data != null && getAbstractAdapter() != null) {
            getAbstractAdapter().swapCursor(data);
            if (data.getCount() > 0) {
                if (data.moveToFirst()) {
                    int userScore = data.getInt(data.getColumnIndex("score"));
                    // Example: with mMaxWidth 810, a top score of 200 gives 810 / 200 = 4.05
                    // pixels per point.
                    calculatePixelPerPoint(userScore);
                }
            }
        }
    }

    @Override
    protected int getLoaderIdentifier() {
        return USER_POINTS_LIST_LOADER_ID;
    }

    @Override
    protected void triggerDataSync() {
        ServerApi.getLeaderboard();
    }

    @Override
    public String getViewTrackerConstant() {
        return "leaderboard";
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Styling and the bar width apply only when the list view is a ListView; otherwise
        // mMaxWidth stays 0.
        if (getAbsListView() instanceof ListView) {
            this.mListView = (ListView) getAbsListView();
            this.mListView.setCacheColorHint(0);
            this.mListView.setDivider(getResources().getDrawable(R.drawable.transparent_color));
            this.mListView.setFastScrollEnabled(false);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            // 90 dp of the screen width is held back from the bar. Example: 1080 pixels at density
            // 3 leaves 1080 - 270 = 810.
            mMaxWidth = width - metrics.density * 90;
            mLinkColor = UIUtils.getPrimaryColor(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MetricBuilder.create().setMetricType("view")
                .setIdentifier("leaderboard")
                .track();
    }

    /**
     * Left empty without calling super, so this fragment adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void restartListLoader(Bundle args) {
        // Restarting with new args, such as a chosen group id, makes createCursorLoader build a
        // fresh query.
        getLoaderManager().restartLoader(USER_POINTS_LIST_LOADER_ID, args, this);
    }

    @Override
    protected Cursor createNavigationCursor(Cursor cursorToAppendTo) {
        Cursor cursor = null;
        cursor = new UserGroupsNavigationCursor(cursorToAppendTo, true,false);
        return cursor;
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.leaderboard_list_item, parent, false);
        return view;
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        User user = User.createUserFromCursor(cursor);

        CircularPersonView imageView = (CircularPersonView) view.findViewById(R.id.user_icon);
        imageView.setUserData(user, 1, getViewTrackerConstant());

        TextView userNameTextView = (TextView) view.findViewById(R.id.user_name_text);
        userNameTextView.setText(user.getFirstName() + " " + user.getLastName());

        TextView titleTextView = (TextView) view.findViewById(R.id.user_title_text);
        // A blank title is hidden with GONE, so the row collapses instead of keeping an empty
        // line.
        if (StringUtils.isNotBlank(user.getTitle())) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(user.getTitle());
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        TextView userPointsTextView = (TextView) view.findViewById(R.id.user_point_text);
        int userScore = user.getScore();

        ImageView pointShade = (ImageView) view.findViewById(R.id.point_shade);
        pointShade.setBackgroundColor(UIUtils.getMediumOpacityPrimaryColor(mContext));
        pointShade.setVisibility(View.VISIBLE);

        userPointsTextView.setText("" + userScore);


        // The first bind computes the scale if onLoadFinished has not; since rows are sorted by
        // score, that row holds the top score.
        if (mRowId == 0) {
            calculatePixelPerPoint(userScore);
            mRowId++;
        }
        // Example: at 4.05 pixels per point, a score of 33 gives 133.65, cut to a 133-pixel bar,
        // while the top score of 200 fills the full 810.
        setShadeWidth(pointShade, userScore);

        // Row views are recycled, so the colour is set in both branches; otherwise a reused row
        // could keep the current user's highlight.
        if (user.getId().equals(mLoggedInUserId)) {
            userNameTextView.setTextColor(mLinkColor);
            titleTextView.setTextColor(mLinkColor);
        } else {
            userNameTextView.setTextColor(getResources().getColor(android.R.color.black));
            titleTextView.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    @Override
    protected void onItemSelection(AbsListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
        // Column 1 of the query projection holds the user id.
        String userId = cursor.getString(1);
        Intent intent =  ProfileDisplayFragmentActivity.createProfileActivityIntent(userId,mContext);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void calculatePixelPerPoint(int score) {
        // A top score of 0 would make the float division infinite, so the previous scale is kept
        // instead.
        if (score != 0) {
            mPixelPerPoint = mMaxWidth / score;
        }
    }

    private void setShadeWidth(ImageView pointShade, float score) {
        ViewGroup.LayoutParams lp = pointShade.getLayoutParams();
        // The cast drops the fraction, so bars are rounded down to whole pixels.
        lp.width = (int) (mPixelPerPoint * score);
        pointShade.setLayoutParams(lp);
    }


}
