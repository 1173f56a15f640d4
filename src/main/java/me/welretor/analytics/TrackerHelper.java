/*
 * Groups the Serializable value objects used as metric metadata with a helper that names the
 * current screen. The value classes copy their constructor arguments, in some cases renaming or
 * reducing them. TrackedSessionRecommendation has protected fields, so MetricBuilder.fixIds can
 * rebuild it as TrackedSessionRecommendationWithIntegerIds. getViewFromContext reads the context
 * given to the constructor.
 */
package me.welretor.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.io.Serializable;

import me.welretor.activity.MainTabActivity;
import me.welretor.db.spec.Product;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.ItemsDetailsTabFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper class for some of the common entities which reoccurs many times as a metadata field.
 * Each of them is Serializable so it can be passed as metadata.
 */
public class TrackerHelper {


    /**
     * Used only by getViewFromContext; the result depends on this context being a MainTabActivity.
     */
    private Context mContext;


    public TrackerHelper(@NonNull Context context) {
        this.mContext = context;
    }

    public static class TrackedBeacon implements Serializable {
        private String UUID;
        private int major;
        private int minor;

        public TrackedBeacon(String UUID, int major, int minor) {
            this.UUID = UUID;
            this.major = major;
            this.minor = minor;
        }

        @Override
        public String toString() {
            return "TrackedBeacon{" +
                    "UUID='" + UUID + '\'' +
                    ", major=" + major +
                    ", minor=" + minor +
                    '}';
        }
    }

    public static class TrackedCollateral implements Serializable {
        private String collateralId;
        private String displayName;
        private String fileName;
        private boolean image;

        public TrackedCollateral(String collateralName, String collateralFile, String collateralPreviewImage, String collateralId) {
            this.displayName = collateralName;
            this.fileName = collateralFile;
            // Only whether a preview image exists is kept, as true when the string is non-blank;
            // the image value itself is not stored.
            this.image = StringUtils.isNotBlank(collateralPreviewImage);
            this.collateralId = collateralId;
        }
    }

    public static class TrackedBadge implements Serializable {
        private String badgeId;
        private int index;

        public TrackedBadge(String badgeId, int index) {
            this.badgeId = badgeId;
            this.index = index;
        }
    }

    public static class TrackedChannel implements Serializable {
        private int channelId;
        private boolean joined;
        private int countUnread;
        private int countUsers;

        public TrackedChannel(int channelId, boolean isChannelJoined, int countUnread, int countUsers) {
            this.channelId = channelId;
            this.joined = isChannelJoined;
            this.countUnread = countUnread;
            this.countUsers = countUsers;
        }
    }

    public static class TrackedUser implements Serializable {
        private String userId;
        private int index;
        private boolean isFollowing;
        private boolean image;

        /**
         * Arguments are stored under different names: position becomes index and coverImage
         * becomes image.
         */
        public TrackedUser(String id, int position, boolean following, boolean coverImage) {
            this.userId = id;
            this.index = position;
            this.isFollowing = following;
            this.image = coverImage;
        }
    }

    public static class TrackedSurvey implements Serializable {
        private String surveyId;
        private String itemId;

        public TrackedSurvey(String surveyId) {
            this.surveyId = surveyId;
        }

        /**
         * A blank id is ignored and any earlier item id stays in place; itemId is null until a
         * non-blank value is given.
         */
        public void setItemId(String itemId) {
            if (StringUtils.isNotBlank(itemId)) {
                this.itemId = itemId;
            }
        }
    }

    public static class TrackedSessionRecommendation implements Serializable {
        /**
         * Protected rather than private, since MetricBuilder.fixIds in the same package reads both
         * fields when converting ids.
         */
        protected String itemId;
        protected int algorithmId;

        public TrackedSessionRecommendation(String itemId, int algorithmId) {
            this.itemId = itemId;
            this.algorithmId = algorithmId;
        }
    }

    public static class TrackedProduct implements Serializable {

        private String displayName;
        private String productId;

        /**
         * Copies the name and id out of the Product when constructed, so later changes to the
         * Product's fields do not show here.
         */
        public TrackedProduct(Product product) {
            displayName = product.getName();
            productId = product.getProductID();
        }

        public TrackedProduct(String displayName, String productId) {
            this.displayName = displayName;
            this.productId = productId;
        }
    }

    /**
     * Created by MetricBuilder.fixIds from a TrackedSessionRecommendation whose itemId converted
     * to a non-zero int.
     */
    public static class TrackedSessionRecommendationWithIntegerIds implements Serializable {
        private int itemId;
        private int algorithmId;

        public TrackedSessionRecommendationWithIntegerIds(int itemId, int algorithmId) {
            this.itemId = itemId;
            this.algorithmId = algorithmId;

        }


    }


    /**
     * Returns "item", "profile" or "activities" for those three fragments in a MainTabActivity;
     * any other fragment, no current fragment, or any other kind of context gives null.
     */
    @Nullable
    public String getViewFromContext() {
        String view = null;
        if (mContext instanceof MainTabActivity) {
            MainTabActivity activity = (MainTabActivity) mContext;
            Fragment fragment = activity.getCurrentFragment();
            if (fragment instanceof ItemsDetailsTabFragment) {
                view = "item";

            } else if (fragment instanceof ProfileV2Fragment) {
                view = "profile";
            } else if (fragment instanceof ActivityFeedFragment) {
                view = "activities";

            }
        }
        return view;
    }
}
