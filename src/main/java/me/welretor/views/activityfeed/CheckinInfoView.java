/*
 * Binds the first activity of a feed group to a header view, a comment list that is hidden when
 * there are no comments, and a like button whose look follows the liked state kept by
 * UserContextCacheImpl. A like tap queues a CheckinLikerJob on the injected job manager and flips
 * the button at once, without waiting for the job. Tapping the card and tapping the comment button
 * both open CheckinCommentsFragmentActivity; only the button also asks for the keyboard.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinLikerJob;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;

/**
 * A check-in (a status update or a photo) in the activity feed: the post ({@link CheckinInfoHeaderView}, with
 * who liked it), its comments ({@link CheckinCommentList}), and buttons to like it and to comment on it.
 * Tapping the card opens the check-in with all its comments.
 */
public class CheckinInfoView extends ActivityInfoView {

    /**
     * Injected in init only outside the layout editor, so in edit mode it stays unset.
     */
    @Inject
    ApiJobManager mApiJobManager;

    private CheckinInfoHeaderView mHeaderView;
    private CheckinCommentList mCommentList;
    private Button mLikeButton;
    private ActivityFeedItem mActivityFeedItem;

    public CheckinInfoView(Context context) {
        super(context);
        init();
    }

    public CheckinInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void setInfo(ActivityFeedGroup activityGroup, String viewTrackerConstant) {
        mViewTrackerConstant = viewTrackerConstant;
        // Only the first activity of the group is shown, and the buttons act on it.
        mActivityFeedItem = activityGroup.getActivities().get(0);
        mHeaderView.setInfo(mActivityFeedItem, mExpanded, viewTrackerConstant);

        List<CheckinComment> comments = mActivityFeedItem.getComments();
        if (comments != null && !comments.isEmpty()) {
            mCommentList.setVisibility(View.VISIBLE);
            mCommentList.setInfo(comments, mActivityFeedItem, mExpanded);
        } else {
            mCommentList.setVisibility(View.GONE);
        }
        // The button starts from the cached liked state each time the card is bound, which also
        // drops a state flipped for an earlier item when the view is bound to another.
        showLikeState(UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem));
    }

    @Override
    public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
        openComments(activityGroup.getActivities().get(0), false);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.checkin_info_view;
    }

    private void init() {
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().inject(this);
        }
        // the buttons must not take the row's clicks from the feed's list
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mHeaderView = (CheckinInfoHeaderView) findViewById(R.id.checkin_info_header);
        mCommentList = (CheckinCommentList) findViewById(R.id.checkin_info_comments);
        mLikeButton = (Button) findViewById(R.id.checkin_info_like_button);
        mLikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons do nothing until setInfo has given the card an item.
                if (mActivityFeedItem != null) {
                    // The state is read before the job is queued, and the button shows its
                    // opposite right away.
                    boolean liked = UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem);
                    mApiJobManager.addJobInBackground(new CheckinLikerJob(mActivityFeedItem));
                    showLikeState(!liked);
                }
            }
        });
        findViewById(R.id.checkin_info_comment_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityFeedItem != null) {
                    openComments(mActivityFeedItem, true);
                }
            }
        });
    }

    private void openComments(ActivityFeedItem feedItem, boolean showKeyboard) {
        // Passes the activity and group ids along with the item; showKeyboard is true only from
        // the comment button.
        Intent intent = CheckinCommentsFragmentActivity.createIntent(mContext, feedItem, feedItem.getActivityId(),
                feedItem.getActivityGroupId(), showKeyboard);
        mContext.startActivity(intent);
    }

    private void showLikeState(boolean liked) {
        // Liked shows the unlike text, the liked icon on the left and the primary colour;
        // otherwise it shows the like text, the like icon and dark grey.
        mLikeButton.setText(liked ? R.string.checkin_info_unlike : R.string.checkin_info_like);
        mLikeButton.setCompoundDrawablesWithIntrinsicBounds(liked ? R.drawable.liked_actionbar : R.drawable.like_actionbar, 0, 0, 0);
        mLikeButton.setTextColor(liked ? mPrimaryColor : mContext.getResources().getColor(android.R.color.darker_gray));
    }
}
