/*
 * Card view that renders one activity feed group as a single clickable sentence (source, verb,
 * target and a period), plus a circular thumbnail. The constructor inflates the layout from
 * getLayoutResourceId and caches the title view, the thumbnail view and several colors. setInfo
 * then picks a renderer by the group's type. Target groups are sorted once through
 * prioritizeFeedList before rendering and show the target's picture, while source groups and
 * single items show the source user's picture. The link spans come from SpannableUtils, and
 * LinkMovementMethod makes them respond to taps.
 */
package me.welretor.views.activityfeed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityTarget;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;
import me.welretor.views.CircularPersonView;

public class ActivityInfoView extends BaseCardView implements ActivityInfoClickListener {

    protected static final String TARGET_TYPE_USER = "user";
    protected static final String TARGET_TYPE_ITEM = "item";
    protected static final int INLINE_TARGET_LAYOUT_LIMIT = 2;
    protected TextView mActivityItemTitleTextView;
    protected boolean mExpanded = false;
    protected Context mContext;
    protected int mLinkTextColor;
    protected int mPrimaryColor;
    protected int mPressedColor;
    protected int mOneDpInPx;
    protected int mButtonBackgroundColor;
    protected LayoutInflater layoutInflater;
    protected String mViewTrackerConstant;
    protected CircularPersonView mThumbnailImage;

    public ActivityInfoView(Context context) {
        this(context, null);
    }

    public ActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException during construction.
        layoutInflater = ((Activity) getContext()).getLayoutInflater();
        // getLayoutResourceId is an overridable call made from the constructor, so an override
        // runs before the subclass's own field initializers; the layout it returns must contain
        // the two view ids looked up below.
        layoutInflater.inflate(getLayoutResourceId(), this, true);
        mLinkTextColor = UIUtils.getPrimaryColor(mContext);
        mActivityItemTitleTextView = (TextView) findViewById(R.id.activity_info_user_name_Txt);
        mThumbnailImage = (CircularPersonView) findViewById(R.id.activity_info_userImg);
        // Primary color resolved from the value StateManager holds, with
        // R.color.action_bar_background also passed to UIUtils.getCustomColor.
        mPrimaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background, mContext);
        mPressedColor = mContext.getResources().getColor(R.color.v3_kitkat_pressed_color);
        mButtonBackgroundColor = mContext.getResources().getColor(R.color.light_grey_background);
        // One density-independent pixel converted to pixels and truncated by the int cast: on a
        // 2.0 density screen this is 2, on a 1.5 density screen it is 1.
        mOneDpInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Stores the expanded flag before delegating, so the flag is already set when any renderer
     * runs.
     */
    public void setInfo(ActivityFeedGroup activityGroup, boolean isExpanded, String viewTrackerConstant) {
        mExpanded = isExpanded;
        setInfo(activityGroup, viewTrackerConstant);
    }

    public void setInfo(ActivityFeedGroup activityGroup, String viewTrackerConstant) {
        mViewTrackerConstant = viewTrackerConstant;
        // Reads the first activity before any sorting; it is used only in the NONE case, and a
        // group with no activities fails here.
        ActivityFeedItem feedItem = activityGroup.getActivities().get(0);
        switch (activityGroup.getType()) {
            case TARGET:
                // Sorting happens at most once per group, guarded by isFeedSorted, so the get(0)
                // in renderTargetGroup reads the prioritized first item.
                if (!activityGroup.isFeedSorted()) {
                    activityGroup.prioritizeFeedList();
                }
                renderTargetGroup(activityGroup);
                break;
            case SOURCE:
                renderSourceGroup(activityGroup);
                break;
            case NONE:
                renderSingleItem(feedItem);
                break;
            // Any other type renders nothing, leaving the title and thumbnail as they were from
            // the previous bind.
            default:
                break;
        }
    }

    /**
     * Builds "source verb target." from one item: for example, source A, verb followed and a user
     * target B give "A followed B.". It then shows the source user's thumbnail.
     */
    protected void renderSingleItem(ActivityFeedItem feedItem) {
        SpannableString verb;
        SpannableString period;

        SpannableString source = SpannableUtils.createSpannableUsernameString(mContext, feedItem.getSource(), feedItem.getActivityId(), mLinkTextColor);
        // The spaces around the verb keep the concatenated spans from running together, and the
        // black span makes the verb plain text between the two colored links.
        verb = new SpannableString(" " + feedItem.getVerb() + " ");
        ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
        verb.setSpan(black, 0, verb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActivityTarget target = feedItem.getTarget();
        SpannableString targetSpan;

        // Only a data type equal to "item", ignoring case, gets an item link; every other type,
        // user included, gets a username link.
        if (target.getDataType().equalsIgnoreCase(TARGET_TYPE_ITEM)) {
            // The item variant receives the target id converted to a String, while the username
            // variant takes it as is.
            targetSpan = SpannableUtils.createSpannableItemString(mContext, target.getName(), target.getId() + "", feedItem.getActivityId(), mLinkTextColor);
        } else {
            targetSpan = SpannableUtils.createSpannableUsernameString(mContext, target.getName(), target.getId(), feedItem.getActivityId(), mLinkTextColor);
        }
        period = SpannableUtils.createBlackSpannableString(".");
        mActivityItemTitleTextView.setText(TextUtils.concat(source, verb, targetSpan, period));
        // LinkMovementMethod is needed for the clickable spans in the title to receive taps.
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mThumbnailImage.setUserData(feedItem.getSource(), 1, mViewTrackerConstant);
    }

    /**
     * Renders the same sentence and source-user thumbnail as renderSingleItem, taken from the
     * group's first activity.
     */
    protected void renderSourceGroup(ActivityFeedGroup activityGroup) {
        SpannableString verb;
        SpannableString period;

        ActivityFeedItem feedItem = activityGroup.getActivities().get(0);
        SpannableString source = SpannableUtils.createSpannableUsernameString(mContext, feedItem.getSource(), feedItem.getActivityId(), mLinkTextColor);
        verb = new SpannableString(" " + feedItem.getVerb() + " ");
        ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
        verb.setSpan(black, 0, verb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActivityTarget target = feedItem.getTarget();
        SpannableString targetSpan;

        if (target.getDataType().equalsIgnoreCase(TARGET_TYPE_ITEM)) {
            targetSpan = SpannableUtils.createSpannableItemString(mContext, target.getName(), target.getId() + "", feedItem.getActivityId(), mLinkTextColor);
        } else {
            targetSpan = SpannableUtils.createSpannableUsernameString(mContext, target.getName(), target.getId(), feedItem.getActivityId(), mLinkTextColor);
        }
        period = SpannableUtils.createBlackSpannableString(".");
        mActivityItemTitleTextView.setText(TextUtils.concat(source, verb, targetSpan, period));
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mThumbnailImage.setUserData(feedItem.getSource(), 1, mViewTrackerConstant);
    }

    /**
     * Builds the same sentence as the other renderers, but the thumbnail shows the target rather
     * than the source.
     */
    protected void renderTargetGroup(ActivityFeedGroup activityGroup) {
        SpannableString verb;
        SpannableString period;

        ActivityFeedItem feedItem = activityGroup.getActivities().get(0);
        SpannableString source = SpannableUtils.createSpannableUsernameString(mContext, feedItem.getSource(), feedItem.getActivityId(), mLinkTextColor);
        verb = new SpannableString(" " + feedItem.getVerb() + " ");
        ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
        verb.setSpan(black, 0, verb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActivityTarget target = feedItem.getTarget();
        SpannableString targetSpan;

        if (target.getDataType().equalsIgnoreCase(TARGET_TYPE_ITEM)) {
            targetSpan = SpannableUtils.createSpannableItemString(mContext, target.getName(), target.getId() + "", feedItem.getActivityId(), mLinkTextColor);
        } else {
            targetSpan = SpannableUtils.createSpannableUsernameString(mContext, target.getName(), target.getId(), feedItem.getActivityId(), mLinkTextColor);
        }
        period = SpannableUtils.createBlackSpannableString(".");
        mActivityItemTitleTextView.setText(TextUtils.concat(source, verb, targetSpan, period));
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds a User from the target's id, image URL and name, so the circular view can display
        // the target like a person.
        User user = User.createUserForCircularPersonView(target.getId(),
                null, null, target.getImageUrl(), target.getName());
        mThumbnailImage.setUserData(user, 1, mViewTrackerConstant);
    }

    /**
     * Subclasses override this to inflate a different layout; it is read once, in the constructor.
     */
    protected int getLayoutResourceId() {
        return R.layout.activity_info;
    }


    /**
     * Empty body: clicks reported to this view through the listener have no effect here.
     */
    @Override
    public void onActivityItemClicked(ActivityFeedGroup activityGroup) {

    }

    /**
     * Loads the source user's image URL into the thumbnail through the String overload.
     */
    protected void loadThumbnailImage(ActivityFeedItem feedItem) {
        loadThumbnailImage(feedItem.getSource().getImageUrl());
    }

    protected void loadThumbnailImage(String imageUrl) {
        mThumbnailImage.setGenericData(imageUrl, "");
    }
}
