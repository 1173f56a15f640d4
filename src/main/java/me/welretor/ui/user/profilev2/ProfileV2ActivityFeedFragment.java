/*
 * Shows a user's activity feed as a tab of the profile screen and logs metrics when that tab is
 * chosen. newInstance passes the user as a string from UserTable into the parent's "ARGS"
 * argument. getHeaderView supplies a padded header that leaves room for the collapsing profile
 * area above the list.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.ParallaxedActivityFragment;
import me.welretor.ui.util.UIUtils;

public class ProfileV2ActivityFeedFragment extends ParallaxedActivityFragment {


    public static ProfileV2ActivityFeedFragment newInstance(String userId) {
        ProfileV2ActivityFeedFragment profileV2ActivityFeedFragment = new ProfileV2ActivityFeedFragment();
        Bundle bundle = new Bundle();
        // The key "ARGS" and the string form of the value are what the parent fragment receives.
        bundle.putString("ARGS", UserTable.buildGetByUserId(userId).toString());
        profileV2ActivityFeedFragment.setArguments(bundle);
        return profileV2ActivityFeedFragment;
    }

    @Override
    public View getHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.session_padded_header, getAbsListView(), false);
        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        // Height is 65% of the screen plus 48 dp. A 1920 px screen with 48 dp at 144 px gives 1248
        // + 144 = 1392 px.
        layoutParams.height = (int) (UIUtils.getScreenHeightInPx(getActivity()) * .65) + UIUtils.convertDPtoPX(48, getActivity());
        headerView.setLayoutParams(layoutParams);
        return headerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This tab adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public void trackStickyTabFragment(String userId) {
        // Logs a tab-button action, then a view event tagged with the identifier "about" and the
        // user id.
        MetricBuilder.create().setMetricType("action").setIdentifier("profileActivityButton").addMetadata("UserId", userId).addMetadata("View", "profile").track();
        MetricBuilder.create().setMetricType("view").addMetadata("UserId", userId).setIdentifier("about").track();
    }
}
