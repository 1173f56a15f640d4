package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.model.User;
import me.welretor.ui.channels.FollowRecommendationFragment;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the lists of users (attendees, connections, booth staff, chat attendees, leaderboard): a cursor of
 * {@link UtilCursor.IUserDetailsQuery} rows, each shown with the user's picture, name and title and a button
 * to follow or unfollow the user; tapping a row opens the user's profile.
 */
public abstract class BaseUserListFragment extends AbstractListView {

    /** The loader of the list, unless a sub-class uses another one. */
    protected static final int USER_LIST_LOADER_ID = 205;

    /**
     * Set by the inject call in onCreate.
     */
    @Inject
    ApiJobManager mApiJobManager;

    private Drawable mFollowDrawable;
    private Drawable mFollowingDrawable;

    /**
     * @return the {@link CircularPersonView} user type of the rows' pictures
     */
    public abstract int getCircularPersonViewType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection and the drawables come before super.onCreate, so they are ready whatever the
        // base class does there.
        WelreTorApplication.getInstance().inject(this);
        int primaryColor = UIUtils.getPrimaryColor(getActivity());
        // Both drawables are made once per fragment and shared by every row.
        mFollowDrawable = UIUtils.colorImageDrawablesAndMutate(R.drawable.ic_follow, getActivity(), primaryColor);
        mFollowingDrawable = UIUtils.colorImageDrawablesAndMutate(R.drawable.ic_following, getActivity(), primaryColor);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLoaderIdentifier() {
        // 205 must differ from every other loader id used in the same LoaderManager.
        return USER_LIST_LOADER_ID;
    }

    @Override
    protected void getIntentArgs() {
    }

    /**
     * The users are kept up to date by the app's user sync: nothing to fetch for the list itself.
     */
    @Override
    protected void triggerDataSync() {
    }

    /**
     * Opens the search field of the toolbar.
     */
    @Override
    protected void goSearch() {
        if (globalSearchView != null) {
            globalSearchView.setInputVisible(true, true);
        }
    }

    /**
     * Sections, when enabled, go by the last name.
     */
    @Override
    protected int getGroupColumn() {
        return UtilCursor.IUserDetailsQuery.LAST_NAME;
    }

    /**
     * Restarts the list's loader with new arguments (a search, a user group).
     */
    protected void restartListLoader(Bundle args) {
        // The same loader id is used, so the old loader's data is dropped and it loads again with
        // the new arguments.
        getLoaderManager().restartLoader(getLoaderIdentifier(), args, this);
    }

    /**
     * @return the cursor of the toolbar's navigation spinner, made of the given cursor of user groups
     */
    protected Cursor createNavigationCursor(Cursor cursorToAppendTo) {
        // The cursor is returned as it is; sub-classes may add rows to it.
        return cursorToAppendTo;
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false);
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        final User user = User.createUserFromCursor(cursor);

        CircularPersonView profileImage = (CircularPersonView) view.findViewById(R.id.user_list_item_profile_image);
        profileImage.setUserData(user, getCircularPersonViewType(), getViewTrackerConstant());

        ((TextView) view.findViewById(R.id.user_list_item_text)).setText(user.getName());

        TextView descriptionView = (TextView) view.findViewById(R.id.user_list_item_description);
        // The title is shown, or the company when the title is blank. When both are blank the line
        // is hidden.
        String description = StringUtils.isNotBlank(user.getTitle()) ? user.getTitle() : user.getCompany();
        if (StringUtils.isNotBlank(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        final ImageButton followButton = (ImageButton) view.findViewById(R.id.user_list_item_follow_button);
        // Rows are recycled, so full opacity is set back on every bind.
        view.setAlpha(1f);
        if (Utils.isCurrentUser(user.getUserId(), context)) {
            // INVISIBLE keeps the row's layout unchanged. The listener is cleared so a recycled
            // row cannot follow the previous row's user.
            followButton.setVisibility(View.INVISIBLE);
            followButton.setOnClickListener(null);
        } else {
            followButton.setVisibility(View.VISIBLE);
            showFollowState(followButton, UserContextCacheImpl.getInstance().isFollowing(user.getUserId()));
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow state is read from the cache at the tap, not when the row was
                    // bound.
                    boolean wasFollowing = UserContextCacheImpl.getInstance().isFollowing(user.getUserId());
                    mApiJobManager.addJobInBackground(new FollowerJob(user.getUserId()));
                    // The button shows the new state at once, without waiting for the job.
                    showFollowState(followButton, !wasFollowing);
                    if (!wasFollowing) {
                        // Recommendations are shown only when starting to follow, not when
                        // unfollowing.
                        FollowRecommendationFragment.setupFollowRecommendationFragment(user.getUserId(), getActivity());
                    }
                    trackFollowAction(user.getUserId(), !wasFollowing);
                }
            });
        }
    }

    /**
     * Opens the profile of the user of the row.
     */
    @Override
    protected void onItemSelection(AbsListView l, View v, int position, long id) {
        Object row = l.getItemAtPosition(position);
        // Only cursor rows open a profile; any other item is ignored.
        if (row instanceof Cursor) {
            String userId = ((Cursor) row).getString(UtilCursor.IUserDetailsQuery.USER_ID);
            Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, getActivity());
            startActivity(intent);
        }
    }

    private void showFollowState(ImageButton followButton, boolean following) {
        followButton.setImageDrawable(following ? mFollowingDrawable : mFollowDrawable);
    }

    private void trackFollowAction(String userId, boolean following) {
        // "ToggledTo" is "on" when the tap starts following and "off" when it stops.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("followButton")
                .addMetadata("UserId", userId)
                .addMetadata("ToggledTo", following ? "on" : "off")
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }
}
