/*
 * Shows the current user's rating and review for one item, plus the item's average and rating
 * count. setItemData stores the item identity, reads the user's rating from the shared
 * user-context cache, binds the star bar and edit button, and can log a single impression. The
 * view registers itself as a cache listener while attached to a window, so cache updates rebind it
 * once an item has been set. Changing the stars posts a review straight away, while the edit
 * button opens a rating dialog for the same item.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

import me.welretor.R;
import me.welretor.action.Reviewer;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.ui.dialog.RatingDialogFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.DDRatingBar;

import org.apache.commons.lang3.StringUtils;

/**
 * Card showing the user's own rating and review of an item, plus the average rating.
 */
public class RatingCardView extends BaseCardView implements UserContextCacheListener {
    private Context mContext;
    private DDRatingBar mUserRating;
    private TextView mAverageRatingText;
    private DDRatingBar mAverageRating;
    private TextView mNumberOfRatings;
    private TextView mRatingTextTextView;
    private Button mEditButton;

    private String mViewTrackerConstant;
    private String mListId;
    private String mItemId;
    private String mItemName;
    /**
     * Guards the impression metric so each card instance logs it at most once, even if setItemData
     * is called again.
     */
    private boolean mHasBeenTracked = false;

    public RatingCardView(Context context) {
        this(context, null);
    }

    public RatingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public void setItemData(@NonNull String itemId,
                            @NonNull String itemName,
                            @Nullable String listId,
                            @Nullable String viewTrackerConstant,
                            @Nullable String impressionTrackerConstant) {
        mItemId = itemId;
        mItemName = itemName;
        mListId = listId;
        mViewTrackerConstant = viewTrackerConstant;

        // The cache lookup never yields null here, so updateViews can read the rating and comments
        // without checks.
        ItemRating userRating = getRatingFromUserContextCache(mItemId);

        updateViews(userRating);

        if (StringUtils.isNotBlank(impressionTrackerConstant)) {
            trackCardImpression(userRating, impressionTrackerConstant);
        }
    }

    public void setMetaRatingData(int numberOfRatings, double averageRating) {
        // Zero or negative values leave the average views as they were.
        if (averageRating > 0 && numberOfRatings > 0) {
            // Example: an average of 3.46 fills 3 stars via Math.round and reads "3.5" in the
            // text, while 4.5 fills 5 stars.
            mAverageRating.setRating(Math.round((float) averageRating));
            mAverageRatingText.setText(new DecimalFormat("0.0").format(averageRating));
            mNumberOfRatings.setText(getResources().getString(R.string.x_ratings, numberOfRatings));

            mAverageRating.setVisibility(View.VISIBLE);
            mAverageRatingText.setVisibility(View.VISIBLE);
            mNumberOfRatings.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void userContextCacheUpdated() {
        // Cache updates that arrive before setItemData has run are ignored, because there is no
        // item to look up.
        if (mItemId != null && mItemName != null) {
            ItemRating userRating = getRatingFromUserContextCache(mItemId);
            updateViews(userRating);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor the cache singleton is not touched.
        if (!isInEditMode()) {
            UserContextCacheImpl.getInstance().addListener(this);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removal mirrors onAttachedToWindow, so the singleton cache stops notifying a card that
        // is no longer attached.
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    private void updateViews(ItemRating userRating) {
        setUserRating(userRating);

        // Listeners are recreated on each rebind so they capture the latest item fields; the star
        // listener posts the new rating with the comment text currently shown, which keeps an
        // existing review when only the stars change.
        mUserRating.setOnRatingChangeListener(new DDRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(int rating) {
                submitFullReview(rating, mRatingTextTextView.getText().toString(), mItemId);
            }
        });

        mUserRating.setTrackerData(mViewTrackerConstant, mItemId, mListId, userRating.getComments());

        mEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the card to have been created with a FragmentActivity context;
                // otherwise the tap throws ClassCastException.
                FragmentActivity activity = (FragmentActivity) mContext;
                Item item = new Item();
                item.setName(mItemName);
                item.setId(mItemId);
                item.setListId(mListId);
                RatingDialogFragment ratingDialog = RatingDialogFragment.createInstance(item);
                ratingDialog.show(activity.getSupportFragmentManager(), "RatingDialogFragment");
            }
        });
    }

    private void setup() {
        inflate(mContext, R.layout.rating_card, this);
        mUserRating = (DDRatingBar) findViewById(R.id.rating_card_user_rating);
        mAverageRatingText = (TextView) findViewById(R.id.rating_card_average_rating_text);
        mAverageRating = (DDRatingBar) findViewById(R.id.rating_card_average_rating_stars);
        mNumberOfRatings = (TextView) findViewById(R.id.rating_card_number_of_ratings_text);
        mRatingTextTextView = (TextView) findViewById(R.id.rating_card_rating_text_text_view);
        mEditButton = (Button) findViewById(R.id.rating_card_edit_button);

        int primaryColor = UIUtils.getPrimaryColor(mContext);
        mEditButton.setTextColor(primaryColor);
    }

    private void setUserRating(ItemRating rating) {
        mUserRating.setRating(rating.getRating());
        mRatingTextTextView.setText(rating.getComments());

        // A blank comment hides the review text and the button offers to add a review; otherwise
        // the text is shown and the button offers editing.
        if (StringUtils.isNotBlank(rating.getComments())) {
            mRatingTextTextView.setVisibility(View.VISIBLE);
            mEditButton.setText(R.string.edit_your_review);
        } else {
            mRatingTextTextView.setVisibility(View.GONE);
            mEditButton.setText(R.string.add_a_review);
        }
    }

    private void submitFullReview(int rating, String comment, String itemId) {
        Reviewer reviewer = new Reviewer(mContext.getApplicationContext());
        reviewer.postReview(itemId, rating, comment);
    }

    private ItemRating getRatingFromUserContextCache(String itemId) {
        ItemRating rating = UserContextCacheImpl.getInstance().getRating(itemId);
        // A missing rating becomes a zero rating with no comments, which shows empty stars and the
        // add-review label.
        return rating == null ? new ItemRating(0, null) : rating;
    }

    private void trackCardImpression(@Nullable ItemRating userRating, String impressionTrackingConstant) {
        // All conditions must hold; when the item id or view tracker constant is blank the flag
        // stays unset, so a later call can still log.
        if (StringUtils.isNotBlank(mItemId)
                && StringUtils.isNotBlank(mViewTrackerConstant)
                && userRating != null
                && !mHasBeenTracked) {

            mHasBeenTracked = true;
            MetricBuilder.create().setMetricType("impression")
                    .setIdentifier(impressionTrackingConstant)
                    .addMetadata("ItemId", mItemId)
                    .addMetadata("Rating", userRating.getRating() == 0 ? null : userRating.getRating())
                    .track();
        }
    }
}
