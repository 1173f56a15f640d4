/*
 * Wraps a RatingCardView in a fragment so an item's rating card can be placed in a container.
 * createInstance stores the item id, name and list id as arguments. onCreateView builds the card
 * with the context captured in onAttach, copies the container's layout params, shows or hides the
 * container based on the ratings setting, then reads the arguments and pushes them to the card.
 * The card exists only after onCreateView, so setItemInfo and setMetaRatingData need that call to
 * have happened first.
 */
package me.welretor.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts a RatingCardView for a single item. The container is hidden when
 * ratings are disabled in cloud config.
 */
public class RatingCardFragment extends Fragment {
    public static final String ITEM_ID = "itemid";
    public static final String ITEM_NAME = "itemname";
    public static final String LIST_ID = "listid";

    private String mItemId;
    private String mItemName;
    private String mListId;

    private RatingCardView mRatingCard;
    private Context mContext;

    public static RatingCardFragment createInstance(String itemId, String itemName, String listId) {
        RatingCardFragment ratingCardFragment = new RatingCardFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ITEM_ID, itemId);
        bundle.putString(ITEM_NAME, itemName);
        bundle.putString(LIST_ID, listId);
        ratingCardFragment.setArguments(bundle);

        return ratingCardFragment;
    }

    public void setItemInfo() {
        // Nothing is sent until both id and name are non-empty; the "item" tracker label and null
        // impression constant mean the card never records an impression from this path.
        if (StringUtils.isNotEmpty(mItemId) && StringUtils.isNotEmpty(mItemName)) {
            mRatingCard.setItemData(mItemId, mItemName, mListId, "item", null);
        }
    }

    public void setMetaRatingData(int numberOfRatings, double averageRating) {
        mRatingCard.setMetaRatingData(numberOfRatings, averageRating);
    }

    /**
     * Values set here are overwritten in onCreateView whenever the fragment has arguments, and a
     * key missing from those arguments yields null.
     */
    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public void setItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public void setListId(String listId) {
        this.mListId = listId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRatingCard = new RatingCardView(mContext);
        // Without a container the card keeps default layout params and no visibility decision is
        // made.
        if (container != null) {
            mRatingCard.setLayoutParams(container.getLayoutParams());
            updateCardVisibility(container);
        }

        if (getArguments() != null) {
            mItemId = getArguments().getString(ITEM_ID, null);
            mItemName = getArguments().getString(ITEM_NAME, null);
            mListId = getArguments().getString(LIST_ID, null);
        }

        setItemInfo();

        return mRatingCard;
    }

    /**
     * Shows or hides the container depending on whether ratings are enabled.
     */
    private void updateCardVisibility(ViewGroup container) {
        // Show ratings!
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_RATINGS, true)) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
