/*
 * Fills the suggested-people dialog's list from a fixed copy of the recommended users. Each row
 * shows the user's name, company and picture. Tapping the row or the picture records a profile
 * metric, opens that user's profile and closes the dialog through FollowRecommendationFragment.
 * The follow button flips its icon, queues a FollowerJob and records a follow metric. Metrics
 * carry the dialog's impression id and, when known, the algorithm id that recommended the user.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.model.User;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * This class helps the adapter to show follow recommendation list to the user.
 *
 */
public class FollowRecommendationListAdapter extends ArrayAdapter<User> {

    /**
     * The adapter's own copy, so later changes to the caller's list do not reach it.
     */
    protected ArrayList<User> mUsers;
    private Context mContext;
    private Drawable mFollow;
    private Drawable mFollowing;
    private String mFragmentUUID;
    /**
     * Marks a user with no recorded algorithm id; metrics then leave out AlgorithmId.
     */
    private static final int UNKNOWN_ALGORITHM_ID = -1;
    protected Map<String, Integer> mMetricsTrackerMap = new HashMap<>();

    @Inject
    ApiJobManager mApiJobManager;

    public FollowRecommendationListAdapter(Context context, List<User> userArrayList, Map<String, Integer> metricsMap, String uuid) {
        // Resource 0 and no items are passed because getCount and getView read mUsers, not
        // ArrayAdapter's own storage.
        super(context, 0);
        // Fills mApiJobManager, which the follow button needs.
        WelreTorApplication.getInstance().inject(this);
        mContext = context;
        mUsers = new ArrayList<>(userArrayList);
        mMetricsTrackerMap.putAll(metricsMap);
        mFragmentUUID = uuid;

        int primary = UIUtils.getPrimaryColor(mContext);
        // Both icons are built once here and shared by every row.
        mFollow = UIUtils.colorImageDrawablesAndMutate(R.drawable.ic_follow, mContext, primary);
        mFollowing = UIUtils.colorImageDrawablesAndMutate(R.drawable.ic_following, mContext, primary);
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Reuses the recycled row and inflates only when none is given.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.user_list_item, null, false);
        }

        // Populate an object with the data
        final User recommendedUser = mUsers.get(position);

        // The listener is set again on each bind, so a recycled row opens the user now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = mUsers.get(position).getUserId();
                trackUserProfileAction(userId);
                // launch profile page on clicking on the user etc.
                Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, getContext());
                mContext.startActivity(intent);
                FollowRecommendationFragment.clearFollowRecommendationFragment();
            }
        });

        // Name textview
        TextView nameTextView = (TextView) view.findViewById(R.id.user_list_item_text);

        if (nameTextView != null) {
            nameTextView.setText(recommendedUser.getName());
        }

        // Description textview
        String desc = recommendedUser.getCompany();
        TextView descView = (TextView) view.findViewById(R.id.user_list_item_description);
        if (descView != null) {
            // A blank company hides the description line.
            if (StringUtils.isNotBlank(desc)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
            } else {
                descView.setVisibility(View.GONE);
            }
        }

        // profile image imageview
        CircularPersonView imageView = ((CircularPersonView) view.findViewById(R.id.user_list_item_profile_image));

        // Unlike the text views, the picture and the follow button are used without a null check,
        // so the row layout must contain them.
        imageView.setGenericData(recommendedUser.getImageUrl(), recommendedUser.getName());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = mUsers.get(position).getUserId();
                trackUserProfileAction(userId);
                // launch profile page on clicking on the user etc.
                Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, getContext());
                mContext.startActivity(intent);
                FollowRecommendationFragment.clearFollowRecommendationFragment();
            }
        });

        ImageButton followButton = (ImageButton) view.findViewById(R.id.user_list_item_follow_button);
        followButton.setVisibility(View.VISIBLE);
        // Each bind starts with the follow icon, whatever the cached follow state.
        followButton.setImageDrawable(mFollow);
        // The listener keeps this row's view, so only the tapped row's icon changes.
        followButton.setOnClickListener(new ConnectionButtonClickListener(recommendedUser, view));
        return view;
    }

    /**
     * Field updates when user follow a user
     *
     * @param listItemView               list item view
     * @param isConnectedForUserAtPosition boolean true if connected with specified user
     */
    private void connectUserAction(View listItemView, boolean isConnectedForUserAtPosition) {
        // The flag is the state before the tap, so the icon shows the new state: a user followed
        // before the tap gets the follow icon.
        if (isConnectedForUserAtPosition) {
            showFollow(listItemView);
        } else {
            showFollowing(listItemView);
        }
    }

    private void showFollowing(View listItem) {
        if (listItem != null) {
            ImageButton followButton = (ImageButton) listItem.findViewById(R.id.user_list_item_follow_button);
            followButton.setVisibility(View.VISIBLE);
            followButton.setImageDrawable(mFollowing);
        }
    }

    private void showFollow(View listItem) {
        if (listItem != null) {
            ImageButton followButton = (ImageButton) listItem.findViewById(R.id.user_list_item_follow_button);
            followButton.setVisibility(View.VISIBLE);
            followButton.setImageDrawable(mFollow);
        }
    }

    private void trackFollowUserAction(String userId, boolean isFollowing) {
        int algoId = UNKNOWN_ALGORITHM_ID;
        // Falls back to UNKNOWN_ALGORITHM_ID when the user has no entry.
        if (!mMetricsTrackerMap.isEmpty() && mMetricsTrackerMap.containsKey(userId)) {
            algoId = mMetricsTrackerMap.get(userId);
        }

        MetricBuilder metricBuilder = MetricBuilder.create();
        metricBuilder.setMetricType("action");
        metricBuilder.setIdentifier("followButton");
        metricBuilder.addMetadata("UserId", userId);
        // Based on the state before the tap: a user already followed is toggled "off".
        metricBuilder.addMetadata("ToggledTo", isFollowing ? "off" : "on");
        metricBuilder.addMetadata("View", "list");
        if (StringUtils.isNotBlank(mFragmentUUID)) {
            metricBuilder.addMetadata("ImpressionId", mFragmentUUID);
        }
        if (algoId != UNKNOWN_ALGORITHM_ID) {
            metricBuilder.addMetadata("AlgorithmId", algoId);
        }
        metricBuilder.track();
    }

    private void trackUserProfileAction(String userId) {
        int algoId = UNKNOWN_ALGORITHM_ID;
        if (!mMetricsTrackerMap.isEmpty() && mMetricsTrackerMap.containsKey(userId)) {
            algoId = mMetricsTrackerMap.get(userId);
        }

        MetricBuilder metricBuilder = MetricBuilder.create();
        metricBuilder.setMetricType("action");
        metricBuilder.setIdentifier("profileButton");
        metricBuilder.addMetadata("UserId", userId);
        metricBuilder.addMetadata("View", "list");
        if (StringUtils.isNotBlank(mFragmentUUID)) {
            metricBuilder.addMetadata("ImpressionId", mFragmentUUID);
        }
        if (algoId != UNKNOWN_ALGORITHM_ID) {
            metricBuilder.addMetadata("AlgorithmId", algoId);
        }
        metricBuilder.track();
    }

    class ConnectionButtonClickListener implements View.OnClickListener {

        /**
         * referenced user who will connect/disconnect for this user
         */
        private User user;
        private View listItemView;

        public ConnectionButtonClickListener(User user, View listItemView) {
            this.user = user;
            this.listItemView = listItemView;
        }

        @Override
        public void onClick(View v) {
            // The cached state is read before the job is queued, so the icon, the job and the
            // metric all work from the state before the tap.
            boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(user.getUserId());
            connectUserAction(listItemView, isFollowing);
            // The follow change is queued to run in the background through the injected manager.
            mApiJobManager.addJobInBackground(new FollowerJob(user.getUserId()));
            trackFollowUserAction(user.getUserId(), isFollowing);
        }

    }

}
