/*
 * Opens a group of activity feed items as a list with one row per item. createIntent puts the
 * group and a row layout into the intent, and onCreatePane copies both, with a title, into the
 * arguments of an ExpandedActivityListFragment. In onCreate that fragment splits the group into
 * one single-activity group per item. Its adapter and its click handler both index that list by
 * row position, so each row binds to and reacts with the same one-item group.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityGroupType;
import me.welretor.views.activityfeed.ActivityInfoView;

/**
 * Shows each activity of an activity feed group on its own (e.g. every session a user added to their agenda),
 * one row per activity, made from the row layout of the group's card.
 */
public class ActivityInfoExpandedFragmentActivity extends TabFragmentActivity {

    private static final String ACTIVITY_GROUP = "ACTIVITY_GROUP";
    private static final String ROW_LAYOUT = "ROW_LAYOUT";

    /**
     * @param rowLayout the layout of a row: its view {@code R.id.activity_list_item_info} is the
     *                  {@link ActivityInfoView} that shows one activity
     */
    public static Intent createIntent(Context context, ActivityFeedGroup group, @LayoutRes int rowLayout) {
        Intent intent = new Intent(context, ActivityInfoExpandedFragmentActivity.class);
        intent.putExtra(ACTIVITY_GROUP, group);
        intent.putExtra(ROW_LAYOUT, rowLayout);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new ExpandedActivityListFragment();
        Bundle args = new Bundle();
        args.putString(BaseFragment.TITLE_KEY, getString(R.string.activity));
        // The group is handed on as it came; if the intent carried none, the argument is null and
        // the fragment shows an empty list.
        args.putSerializable(ACTIVITY_GROUP, getIntent().getSerializableExtra(ACTIVITY_GROUP));
        // An intent without a row layout falls back to R.layout.activity_list_item, the same
        // default the fragment uses when the argument is missing.
        args.putInt(ROW_LAYOUT, getIntent().getIntExtra(ROW_LAYOUT, R.layout.activity_list_item));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list of the group's activities (arguments {@link #ACTIVITY_GROUP} and {@link #ROW_LAYOUT}).
     */
    public static class ExpandedActivityListFragment extends BaseListFragment {

        private List<ActivityFeedGroup> mSingleActivityGroups = new ArrayList<>();
        private int mRowLayout;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Missing arguments count as an empty bundle, so the fragment then uses the default
            // row layout and an empty list instead of failing.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            mRowLayout = args.getInt(ROW_LAYOUT, R.layout.activity_list_item);
            ActivityFeedGroup group = (ActivityFeedGroup) args.getSerializable(ACTIVITY_GROUP);
            // Each activity becomes its own group: a group of three activities gives three entries
            // at positions 0 to 2, matching the adapter rows. A null group or a null activity list
            // leaves the list empty.
            if (group != null && group.getActivities() != null) {
                for (ActivityFeedItem activity : group.getActivities()) {
                    mSingleActivityGroups.add(createSingleActivityGroup(group, activity));
                }
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setListAdapter(new ActivityAdapter());
        }

        @Override
        public void onListItemClick(AbsListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            // The tapped row's info view handles the click with that position's one-activity
            // group; a row layout without this view ignores clicks.
            ActivityInfoView infoView = (ActivityInfoView) v.findViewById(R.id.activity_list_item_info);
            if (infoView != null) {
                infoView.onActivityItemClicked(mSingleActivityGroups.get(position));
            }
        }

        /**
         * Copies the group id, activity type and verb, so the row shows and acts like the original
         * group, but with type NONE and only the given activity.
         */
        private static ActivityFeedGroup createSingleActivityGroup(ActivityFeedGroup group, ActivityFeedItem activity) {
            ActivityFeedGroup single = new ActivityFeedGroup();
            single.setActivityGroupId(group.getActivityGroupId());
            single.setActivityType(group.getActivityType());
            single.setVerb(group.getVerb());
            single.setType(ActivityGroupType.NONE);
            single.setActivities(Collections.singletonList(activity));
            return single;
        }

        private class ActivityAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return mSingleActivityGroups.size();
            }

            @Override
            public ActivityFeedGroup getItem(int position) {
                return mSingleActivityGroups.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions serve as ids because every one-activity group carries the same group
                // id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are. The cast below needs mRowLayout's
                // R.id.activity_list_item_info to be an ActivityInfoView.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getActivity()).inflate(mRowLayout, parent, false);
                ActivityInfoView infoView = (ActivityInfoView) row.findViewById(R.id.activity_list_item_info);
                infoView.setInfo(getItem(position), true, "statusUpdate");
                return row;
            }
        }
    }
}
