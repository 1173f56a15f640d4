/*
 * Renders a trending group as a thumbnail of the first activity's target plus a wrapping sentence.
 * The sentence's wording depends on the activity type, and most types also include the group's
 * activity count. A click anywhere on the view opens either item details or a profile, depending
 * on the kind of target.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityTarget;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.SpannableUtils;

/**
 * Shows a trending item or user from the activity feed.
 */
public class TrendingActivityView extends ActivityInfoView {

    /**
     * Looked up once in the constructor and reused by every setInfo call.
     */
    private TextView mUsernameView;

    public TrendingActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUsernameView = (TextView) findViewById(R.id.activity_info_user_name_Txt);

    }

    @Override
    public void setInfo(ActivityFeedGroup activityGroup, String channelId) {
        // Records the channel id in the inherited tracker field.
        mViewTrackerConstant = channelId;
        final List<ActivityFeedItem> activities = activityGroup.getActivities();
        // Only the first activity supplies the target, image and type, so the group must not be
        // empty.
        final ActivityFeedItem feedItem = activities.get(0);
        String targetImageUrl = feedItem.getTarget().getImageUrl();

        mThumbnailImage.setGenericData(targetImageUrl, feedItem.getTarget().getName());

        // The text is built from the same group and reads the same first activity.
        SpannableString text = getTrendingText(activityGroup);

        // allow the title view to wrap
        mUsernameView.setSingleLine(false);

        mUsernameView.setText(text);

        // this entire view is clickable
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the target captured by this setInfo call. Each call installs a new
                // listener, so a reused view opens its latest target.
                ActivityTarget target = feedItem.getTarget();
                // A target that is neither an item nor a user makes the click do nothing.
                if (target.isItem()) {
                    // The feed item id is passed along with the target's id.
                    Intent i = ItemDetailsFragmentActivity.createItemDetailsIntent(feedItem.getTarget().getId(), mContext, feedItem.getId());
                    mContext.startActivity(i);
                } else if (target.isUser()) {
                    Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(target.getId(), mContext);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.trending_activity_view;
    }

    private SpannableString getTrendingText(ActivityFeedGroup activityGroup) {
        SpannableString text;
        final List<ActivityFeedItem> activities = activityGroup.getActivities();
        final ActivityFeedItem activityFeedItem = activities.get(0);
        // Follow, favorite, add-to-agenda and rating types pass the group size as an extra
        // argument, so a group of three activities puts 3 into the text. Follows and favorites
        // share one string. Any other type uses the default string with no count.
        switch (activityFeedItem.getType()) {
        case USER_FOLLOWED:
        case ITEM_FAVORITED:
            text = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.following_trending_text,
                    activityFeedItem.getTarget(), activities.size());
            break;
        case SESSION_ADDED_TO_AGENDA:
            text = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.session_added_trending_text,
                    activityFeedItem.getTarget(), activities.size());
            break;
        case ITEM_RATED:
            text = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.rating_trending_text, activityFeedItem.getTarget(),
                    activities.size());
            break;
        default:
            text = SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.default_trending_text, activityFeedItem.getTarget());
            break;
        }
        return text;
    }
}
