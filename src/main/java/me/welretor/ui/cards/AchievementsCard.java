/*
 * Fills a list card with a user's badges. setup combines the unlocked and locked lists into one
 * list, unlocked first, sets each badge's isAcquired flag, builds an "x of y" subtitle and passes
 * the list to the base class through setData. createRowView then reads isAcquired to pick the
 * enabled or disabled image and to draw locked rows at half opacity. Tapping a row opens that
 * badge's detail screen, and "view all" opens the user's full badge list. Card impressions, row
 * taps and view-all taps each send a metric through MetricBuilder.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.image.Utils;
import me.welretor.model.Badge;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.ui.phone.BadgesFragmentActivity;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class AchievementsCard extends ListCardView<Badge> {

    /**
     * Count of unlocked badges from the last setup call, later reported as "Completed" in the
     * impression metric.
     */
    private int mUnlockedCount;
    /**
     * The user whose badges are shown. A blank value turns off the view-all listener.
     */
    private String mUserId;

    public AchievementsCard(Context context) {
        this(context, null);
    }

    public AchievementsCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AchievementsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setup(@NonNull List<Badge> unlockedBadges, @NonNull List<Badge> lockedBadges,
                      String userId, String viewTrackerConstant) {
        mUserId = userId;

        mUnlockedCount = unlockedBadges.size();
        int lockedCount = lockedBadges.size();
        // The current user gets the "you have" wording. For example, 3 unlocked and 7 locked
        // badges give the arguments 3 and 10.
        if (Utils.isCurrentUser(mUserId, mContext)) {
            mSubtitleMessage = mContext.getString(R.string.you_have_x_of_y,
                    mUnlockedCount, mUnlockedCount + lockedCount);
        } else {
            mSubtitleMessage =
                    mContext.getString(R.string.x_of_y, mUnlockedCount, mUnlockedCount + lockedCount);
        }

        // Unlocked badges come first, followed by the locked ones
        List<Badge> badgeList = new ArrayList<>();
        for (Badge badge : unlockedBadges){
            // The flag is written onto the caller's Badge objects, overwriting any earlier value,
            // and the row views depend on it.
            badge.isAcquired = true;
            badgeList.add(badge);
        }
        for (Badge badge : lockedBadges){
            badge.isAcquired = false;
            badgeList.add(badge);
        }

        setData(badgeList, viewTrackerConstant);
    }

    @Override
    public View createRowView(final Badge sticker, final int pos) {
        View v = inflate(mContext, R.layout.badge_list_item, null);

        final ImageView badgeItemImage = ButterKnife.findById(v, R.id.badge_item_image);

        TextView badgeItemTextView = ButterKnife.findById(v, R.id.badge_item_name);
        TextView badgeItemDescription = ButterKnife.findById(v, R.id.badge_item_description);

        // Locked badges are drawn with their disabled image URL instead of the normal one.
        final String stickerImageUrlEnabled;
        if (sticker.isAcquired) {
            stickerImageUrlEnabled = sticker.getImageUrl();
        } else {
            stickerImageUrlEnabled = sticker.getDisabledImageUrl();
        }

        badgeItemTextView.setText(sticker.getName());
        badgeItemDescription.setText(sticker.getDescription());

        // If Picasso throws IllegalArgumentException for this URL, the error is logged and the
        // image view is left without a drawable.
        try {
            Picasso.with(mContext).load(stickerImageUrlEnabled).fit().into(badgeItemImage);
        } catch (IllegalArgumentException e) {
            DDLog.e("Image URL is null", e);
            badgeItemImage.setImageDrawable(null);
        }

        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BadgeFragmentActivity.class);
                Bundle bundle = new Bundle();
                // The badge is stored under the text of R.string.badges, so the detail activity
                // has to read it back with that same key.
                bundle.putSerializable(getResources().getString(R.string.badges),
                        sticker);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                // A non-null row index makes the metric's Type "item".
                trackBadgeButton(sticker.getId(), pos);
            }
        });

        // Locked badges are drawn at half opacity, and unlocked ones at full opacity.
        if (sticker.isAcquired) {
            v.setAlpha(1);
        } else {
            v.setAlpha(.5f);
        }

        return v;
    }

    @Override
    public void trackCardImpression() {
        List<TrackerHelper.TrackedBadge> trackedBadges = new ArrayList<>();
        // Reports the first mNumRows badges of mData with their row index. For example, with 4
        // rows shown, indices 0 to 3 are sent and "Count" is 4.
        for (int i = 0; i < mNumRows; i++) {
            trackedBadges.add(new TrackerHelper.TrackedBadge(mData.get(i).getId(), i));
        }
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("badgesCard")
                .addMetadata("Badges", trackedBadges)
                .addMetadata("Count", mNumRows)
                .addMetadata("Completed", mUnlockedCount)
                .track();
    }

    @Nullable
    @Override
    public OnClickListener createViewAllOnClickListener(List<Badge> data) {
        // !isNotBlank is the same as isBlank, so a null, empty or whitespace user ID returns no
        // listener.
        return !StringUtils.isNotBlank(mUserId) ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(BadgesFragmentActivity.createBadgesFragmentIntent(mUserId, mContext));
                // Null arguments make the metric's Type "viewAll" and leave ItemId and Index null.
                trackBadgeButton(null, null);
            }
        };
    }

    /**
     * A null rowIndex tells a view-all tap apart from a row tap.
     */
    private void trackBadgeButton(String itemId, Integer rowIndex) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("badgeButton")
                .addMetadata("Type", rowIndex != null ? "item" : "viewAll")
                .addMetadata("ItemId", itemId)
                .addMetadata("Index", rowIndex != null ? rowIndex : null)
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }
}
