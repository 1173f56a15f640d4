/*
 * Renders activities in which users show interest in a group, with titles made of tappable spans.
 * Both an item click and the view's call-to-action button open the people matching screen. Single
 * items and source groups build their titles from is_interested_in strings, while target groups
 * keep the base rendering.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import me.welretor.PeopleMatchingActivity;
import me.welretor.R;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;

public class UserGroupInfoView extends ActivityInfoView {

    public UserGroupInfoView(Context context) {
        super(context);
        // init runs after the base constructor because it looks up the button inside this view and
        // uses the inherited pressed color.
        init();
    }

    public UserGroupInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
        // Any item click opens people matching, whatever the group.
        Intent intent = PeopleMatchingActivity.createIntent(mContext);
        mContext.startActivity(intent);
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem activityFeedItem) {
        // The base rendering runs first, and then the title is overwritten with the interest
        // sentence.
        super.renderSingleItem(activityFeedItem);
        // Just render the group title for these
        SpannableString userGroupSpannable = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.is_interested_in, activityFeedItem.getSource(), activityFeedItem.getTarget());
        mActivityItemTitleTextView.setText(userGroupSpannable);
        // LinkMovementMethod lets clickable spans in the title respond to taps.
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void renderSourceGroup(ActivityFeedGroup activityGroup) {
        List<ActivityFeedItem> activityFeedItems = activityGroup.getActivities();
        ActivityFeedItem activityFeedItem = activityFeedItems.get(0);
        // Counts the users beyond the first. A group of 3 gives 2 and the plural string, a group
        // of 2 gives 1 and the singular, and a single-item group gives 0 and the plural string.
        int additionalUserCount = activityFeedItems.size() - 1;
        // The thumbnail shows the target's image.
        loadThumbnailImage(activityFeedItem.getTarget().getImageUrl());
        int titleString = (additionalUserCount == 1) ? R.string.is_interested_in_other_group_singular : R.string.is_interested_in_other_group_plural;
        SpannableString userGroupSpan = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, titleString, activityFeedItem.getSource(), activityFeedItem.getTarget(), additionalUserCount);
        mActivityItemTitleTextView.setText(userGroupSpan);
        // As in renderSingleItem, the movement method keeps the spans tappable.
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }
    @Override
    protected void renderTargetGroup(ActivityFeedGroup activityGroup) {
        // Delegates unchanged to the base target-group rendering.
        super.renderTargetGroup(activityGroup);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.user_group_activity_info;
    }

    private void init() {
        LinearLayout callToActionButton = (LinearLayout) findViewById(R.id.user_group_button);
        // The background is a state list: it switches to mPressedColor while pressed, over the
        // feed call-to-action drawable.
        callToActionButton.setBackgroundDrawable(UIUtils.getStateListGradientDrawable(mPressedColor, mContext.getResources().getDrawable(R.drawable.feed_call_to_action_background)));

        // The button opens the same people matching screen as an item click.
        callToActionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = PeopleMatchingActivity.createIntent(mContext);
                mContext.startActivity(intent);
            }
        });

    }
}
