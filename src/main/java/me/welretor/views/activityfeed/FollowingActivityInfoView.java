/*
 * Draws an activity feed card about following, with a button that lets the current user follow the
 * shown person or stop following them. The card takes one of three shapes: a single item, a group
 * of one user following several people, or a group whose items share a target. renderSourceGroup
 * builds its own sentence, while the other two shapes reuse the parent's rendering and then set up
 * the button. showFollowButton stores the id in mFollowUserId, and the click listener set in init
 * reads that id back, so the button acts on whichever card was rendered last.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityTarget;
import me.welretor.ui.ActivityInfoExpandedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.SpannableUtils;

/**
 * Activity feed card of a user following another: the sentence, and a button for the current user to follow
 * that user too (or to stop). A card of one user following several people opens them all in an expanded view.
 */
public class FollowingActivityInfoView extends ActivityInfoView {

    /**
     * The object replacement character is passed into the localized format as a marker, so the
     * clickable username can be put wherever the translation places it. If a format leaves the
     * marker out, indexOf returns -1 and the sentence stays plain text.
     */
    private static final String SOURCE_PLACEHOLDER = "\uFFFC";

    @Inject
    ApiJobManager mApiJobManager;

    private Button mFollowButton;
    /**
     * This is null whenever the button is hidden, and in that case the click listener does
     * nothing.
     */
    private String mFollowUserId;

    public FollowingActivityInfoView(Context context) {
        super(context);
        init();
    }

    public FollowingActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.following_activity_info;
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem feedItem) {
        super.renderSingleItem(feedItem);
        showFollowButton(feedItem.getTarget());
    }

    @Override
    protected void renderSourceGroup(ActivityFeedGroup activityGroup) {
        List<ActivityFeedItem> activities = activityGroup.getActivities();
        // A group of one is drawn as a single item, so the button still appears for its one
        // target.
        if (activities.size() == 1) {
            renderSingleItem(activities.get(0));
            return;
        }
        ActivityFeedItem feedItem = activities.get(0);
        // With three activities, the format receives the marker and the count 3.
        String text = mContext.getString(R.string.following_activity_followed_number, SOURCE_PLACEHOLDER, activities.size());
        SpannableStringBuilder sentence = new SpannableStringBuilder(text);
        int sourceStart = text.indexOf(SOURCE_PLACEHOLDER);
        if (sourceStart >= 0) {
            sentence.replace(sourceStart, sourceStart + SOURCE_PLACEHOLDER.length(),
                    SpannableUtils.createSpannableUsernameString(mContext, feedItem.getSource(), feedItem.getActivityId(), mLinkTextColor));
        }
        mActivityItemTitleTextView.setText(sentence);
        // Without LinkMovementMethod, the username span's link would not respond to taps.
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mThumbnailImage.setUserData(feedItem.getSource(), 1, mViewTrackerConstant);
        // several users: each one's button is in the expanded view
        showFollowButton(null);
    }

    @Override
    protected void renderTargetGroup(ActivityFeedGroup activityGroup) {
        super.renderTargetGroup(activityGroup);
        // The button is set up for the first item's target only.
        showFollowButton(activityGroup.getActivities().get(0).getTarget());
    }

    @Override
    public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
        List<ActivityFeedItem> activities = activityGroup.getActivities();
        if (activities == null || activities.isEmpty()) {
            return;
        }
        // A single item, or a card that is already expanded, opens the first target's profile
        // instead.
        if (activities.size() > 1 && !mExpanded) {
            mContext.startActivity(ActivityInfoExpandedFragmentActivity.createIntent(mContext, activityGroup,
                    R.layout.following_activity_list_item));
        } else {
            ActivityTarget target = activities.get(0).getTarget();
            if (target != null) {
                mContext.startActivity(ProfileDisplayFragmentActivity.createProfileActivityIntent(target.getId(), mContext));
            }
        }
    }

    private void init() {
        // In the layout editor preview, injection is skipped, so mApiJobManager stays null there.
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().inject(this);
        }
        // the button must not take the row's clicks from the feed's list
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mFollowButton = (Button) findViewById(R.id.following_activity_follow_button);
        mFollowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFollowUserId != null) {
                    // The state is read from the cache before the job is queued, and the opposite
                    // state is shown at once, without waiting for the job's result.
                    boolean following = UserContextCacheImpl.getInstance().isFollowing(mFollowUserId);
                    mApiJobManager.addJobInBackground(new FollowerJob(mFollowUserId));
                    showFollowState(!following);
                }
            }
        });
    }

    private void showFollowButton(ActivityTarget target) {
        // The button is hidden when there is no target, when the target is not a user, or when the
        // target is the current user.
        if (target == null || !target.isUser() || Utils.isCurrentUser(target.getId(), mContext)) {
            mFollowUserId = null;
            mFollowButton.setVisibility(View.GONE);
            return;
        }
        mFollowUserId = target.getId();
        mFollowButton.setVisibility(View.VISIBLE);
        showFollowState(UserContextCacheImpl.getInstance().isFollowing(mFollowUserId));
    }

    private void showFollowState(boolean following) {
        mFollowButton.setText(following ? R.string.following_activity_following : R.string.following_activity_follow);
        // A followed user is shown in mPrimaryColor, and anyone else in the platform's darker
        // gray.
        mFollowButton.setTextColor(following ? mPrimaryColor : mContext.getResources().getColor(android.R.color.darker_gray));
    }
}
