package me.welretor.views.activityfeed;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.ActivityTarget;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.SpannableUtils;

/**
 * Activity feed card of a user adding an item to their favourites (e.g. a session to their agenda): the
 * sentence, and a button that adds the item to the current user's own favourites or removes it. A card of
 * several such activities (one user adding several items, or several users adding one item) opens them all
 * in an expanded view. Sub-classes give the texts and icons of their kind of favourite.
 */
public abstract class FavoriteActivityInfoView extends ActivityInfoView {

    /**
     * U+FFFC marks where the user's name goes. getString formats its arguments as plain text, so
     * the clickable name span is put in after formatting. If a translation drops the marker, the
     * sentence is shown without the name.
     */
    private static final String SOURCE_PLACEHOLDER = "\uFFFC";

    private View mFavoriteButton;
    private ImageView mFavoriteButtonIcon;
    private TextView mFavoriteButtonText;
    private String mFavoriteItemId;

    public FavoriteActivityInfoView(Context context) {
        super(context);
        init();
    }

    public FavoriteActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shows all the activities of the group.
     */
    public abstract void launchExpandedView(ActivityFeedGroup activityFeedGroup);

    /**
     * @return the sentence of a single activity: "X added Y ..."
     */
    protected abstract CharSequence createSourceText(ActivityFeedItem activityFeedItem);

    /**
     * @return the icon of the button while the item is not a favourite of the current user
     */
    @DrawableRes
    protected abstract int getAddButtonActivityIcon();

    /**
     * @return the icon of the button while the item is a favourite of the current user
     */
    @DrawableRes
    protected abstract int getRemoveButtonActivityIcon();

    protected abstract String getAddButtonText();

    protected abstract String getRemoveButtonText();

    /**
     * @return the sentence of one user adding several items; its arguments are the user's name and the count
     */
    @StringRes
    protected abstract int getSourceGroupStringResource();

    /**
     * @return the sentence of several users adding one item; its arguments are the item's name and the count
     */
    @StringRes
    protected abstract int getTargetGroupStringResource();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.favorite_activity_info;
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem feedItem) {
        mActivityItemTitleTextView.setText(createSourceText(feedItem));
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A single activity shows the acting user's picture, not the item's.
        mThumbnailImage.setUserData(feedItem.getSource(), 1, mViewTrackerConstant);
        showFavoriteButton(feedItem.getTarget());
    }

    @Override
    protected void renderSourceGroup(ActivityFeedGroup activityGroup) {
        List<ActivityFeedItem> activities = activityGroup.getActivities();
        ActivityFeedItem feedItem = activities.get(0);
        // The count is the number of activities in the group, i.e. how many items the one user
        // added.
        String text = mContext.getString(getSourceGroupStringResource(), SOURCE_PLACEHOLDER, activities.size());
        SpannableStringBuilder sentence = new SpannableStringBuilder(text);
        int sourceStart = text.indexOf(SOURCE_PLACEHOLDER);
        if (sourceStart >= 0) {
            SpannableString source = SpannableUtils.createSpannableUsernameString(mContext, feedItem.getSource(),
                    feedItem.getActivityId(), mLinkTextColor);
            // Only the one-character marker is replaced, so the text around it keeps its
            // positions.
            sentence.replace(sourceStart, sourceStart + SOURCE_PLACEHOLDER.length(), source);
        }
        mActivityItemTitleTextView.setText(sentence);
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mThumbnailImage.setUserData(feedItem.getSource(), 1, mViewTrackerConstant);
        // several items: each one's button is in the expanded view
        mFavoriteItemId = null;
        mFavoriteButton.setVisibility(View.GONE);
    }

    @Override
    protected void renderTargetGroup(ActivityFeedGroup activityGroup) {
        List<ActivityFeedItem> activities = activityGroup.getActivities();
        ActivityFeedItem feedItem = activities.get(0);
        mActivityItemTitleTextView.setText(SpannableUtils.createActivityFeedSpan(mContext, feedItem,
                getTargetGroupStringResource(), feedItem.getTarget(), activities.size()));
        mActivityItemTitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A target group is about one item, so its image is shown and its single button applies.
        loadThumbnailImage(feedItem.getTarget().getImageUrl());
        showFavoriteButton(feedItem.getTarget());
    }

    @Override
    public void onActivityItemClicked(ActivityFeedGroup activityGroup) {
        List<ActivityFeedItem> activities = activityGroup.getActivities();
        if (activities == null || activities.isEmpty()) {
            return;
        }
        // A group of several opens the expanded view, unless this card is already in it. There, or
        // for a single activity, the first item's details open. Nothing opens when it has no
        // target.
        if (activities.size() > 1 && !mExpanded) {
            launchExpandedView(activityGroup);
        } else {
            ActivityFeedItem feedItem = activities.get(0);
            if (feedItem.getTarget() != null) {
                mContext.startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(feedItem.getTarget().getId(),
                        mContext, feedItem.getActivityId()));
            }
        }
    }

    private void init() {
        // the button must not take the row's clicks from the feed's list
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mFavoriteButton = findViewById(R.id.favorite_activity_button);
        mFavoriteButtonIcon = (ImageView) findViewById(R.id.favorite_activity_button_icon);
        mFavoriteButtonText = (TextView) findViewById(R.id.favorite_activity_button_text);
        mFavoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before the job is queued, and the button shows the opposite at
                // once.
                if (mFavoriteItemId != null) {
                    boolean isFavorite = UserContextCacheImpl.getInstance().isFavorite(mFavoriteItemId);
                    ApiJobManager.getInstance(mContext).addJobInBackground(new BookMarkerJob(mFavoriteItemId));
                    showFavoriteState(!isFavorite);
                }
            }
        });
    }

    private void showFavoriteButton(ActivityTarget target) {
        // Only item targets can be favourited. For anything else the button is hidden and the id
        // cleared, so taps do nothing.
        if (target == null || !target.isItem()) {
            mFavoriteItemId = null;
            mFavoriteButton.setVisibility(View.GONE);
            return;
        }
        mFavoriteItemId = target.getId();
        mFavoriteButton.setVisibility(View.VISIBLE);
        showFavoriteState(UserContextCacheImpl.getInstance().isFavorite(mFavoriteItemId));
    }

    private void showFavoriteState(boolean isFavorite) {
        // Favourite: primary background, remove icon and text, white text. Otherwise: the button
        // background, add icon and text, grey text.
        if (isFavorite) {
            mFavoriteButton.setBackgroundColor(mPrimaryColor);
            mFavoriteButtonIcon.setImageResource(getRemoveButtonActivityIcon());
            mFavoriteButtonText.setText(getRemoveButtonText());
            mFavoriteButtonText.setTextColor(mContext.getResources().getColor(android.R.color.white));
        } else {
            mFavoriteButton.setBackgroundColor(mButtonBackgroundColor);
            mFavoriteButtonIcon.setImageResource(getAddButtonActivityIcon());
            mFavoriteButtonText.setText(getAddButtonText());
            mFavoriteButtonText.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
        }
    }
}
