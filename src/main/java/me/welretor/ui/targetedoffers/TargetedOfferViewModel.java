/*
 * Copies one TargetedOffer into a serializable object with public fields for the offers screen,
 * and can add the offering exhibitor item's name, image and booth taken from an Item. The loader
 * builds one per stored offer and calls setExhibitorDetails only when that item was found in the
 * local database. The nested column interface fixes the cursor projection and the indexes the
 * loader reads it with.
 */
package me.welretor.ui.targetedoffers;

import android.support.annotation.NonNull;

import java.io.Serializable;

import me.welretor.db.spec.TargetedOffer;
import me.welretor.model.Item;

/**
 * View model class for a targeted offer
 */
public class TargetedOfferViewModel implements Serializable {

    /**
     * Offer fields are copied once in the constructor and are not final, so they never follow
     * later changes to the TargetedOffer.
     */
    public String offerID;
    public String exhibitorID;
    public String exhibitorItemID;
    public String applicationID;
    public String name;
    public String description;
    public String imageURL;
    public String collateralID;
    public String collateralURL;
    public boolean redeemed;
    public boolean isDisabled;
    public long updatedAt;

    // Exhibitor item details
    public String exhibitorName;
    /**
     * These exhibitor fields, with exhibitorName above, stay null until setExhibitorDetails runs,
     * so readers must handle an offer without exhibitor details.
     */
    public String exhibitorLogoUrl;
    public String boothName;

    /**
     * The argument is dereferenced on the first line with no null check, so passing null throws
     * NullPointerException.
     */
    public TargetedOfferViewModel(@NonNull TargetedOffer targetedOffer) {

        offerID = targetedOffer.getOfferID();
        exhibitorID = targetedOffer.getExhibitorID();
        exhibitorItemID = targetedOffer.getExhibitorItemID();
        applicationID = targetedOffer.getApplicationID();
        name = targetedOffer.getName();
        description = targetedOffer.getDescription();
        imageURL = targetedOffer.getImageURL();
        collateralID = targetedOffer.getCollateralID();
        collateralURL = targetedOffer.getCollateralURL();
        redeemed = targetedOffer.isRedeemed();
        isDisabled = targetedOffer.isDisabled();
        updatedAt = targetedOffer.getUpdatedAt();
    }

    /**
     * The Item's image URL becomes the exhibitor logo and its booth identifier becomes boothName.
     * A second call overwrites all three fields, and item must not be null.
     */
    public void setExhibitorDetails(Item item) {
        this.exhibitorName = item.getName();
        this.exhibitorLogoUrl = item.getImageUrl();
        this.boothName = item.getBoothIdentifier();
    }

    /**
     * Only exhibitorItemID decides equality, and two null ids count as equal. Offers "A" and "B"
     * that both point at item "X" are therefore equal even though their offer ids differ.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TargetedOfferViewModel that = (TargetedOfferViewModel) o;

        if (exhibitorItemID != null ? !exhibitorItemID.equals(that.exhibitorItemID) : that.exhibitorItemID != null) return false;

        return true;
    }

    /**
     * Each index below is a position in PROJECTION, for example NAME is 1 for "items.name".
     * Reordering the array means changing the matching index too.
     */
    public interface TargetedOfferItemColumn {
        static final String[] PROJECTION = {
                "items.id",
                "items.name",
                "items.image_url",
                "items.booth_identifier"
        };

        static final int ID = 0;
        static final int NAME = 1;
        static final int IMAGE_URL = 2;
        static final int BOOTH_IDENTIFIER = 3;
    }
}
