/*
 * Holds one exhibitor offer as plain fields, built by the no-arg constructor or copied from a
 * TargetedOfferViewModel shown in the offers list. Lists of offers go to and from JSON through the
 * two static helpers, which use the caller's Gson in both directions. updatedAt is a Date here,
 * while the view model's value is handed to new Date when copied.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.welretor.ui.targetedoffers.TargetedOfferViewModel;

/**
 * An exhibitor's offer to the attendee (exhibitor API, activity feed), which the attendee redeems to
 * get a collateral. Not the same as db.spec.TargetedOffer, the cached row.
 */
public class TargetedOffer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String offerID;
    private String applicationID;
    private String exhibitorID;
    private String exhibitorItemID;
    private String exhibitorName;
    private String exhibitorLogoUrl;
    private String boothName;
    private String name;
    private String description;
    private String imageURL;
    private String collateralID;
    private String collateralURL;
    private boolean redeemed;
    /**
     * Copied from the view model and carried in JSON, but this class has no getter for it.
     */
    private boolean isDisabled;
    private Date updatedAt;

    public TargetedOffer() {
    }

    /** The offer shown by a row of the offers list. */
    public TargetedOffer(TargetedOfferViewModel viewModel) {
        this.offerID = viewModel.offerID;
        this.applicationID = viewModel.applicationID;
        this.exhibitorID = viewModel.exhibitorID;
        this.exhibitorItemID = viewModel.exhibitorItemID;
        this.exhibitorName = viewModel.exhibitorName;
        this.exhibitorLogoUrl = viewModel.exhibitorLogoUrl;
        this.boothName = viewModel.boothName;
        this.name = viewModel.name;
        this.description = viewModel.description;
        this.imageURL = viewModel.imageURL;
        this.collateralID = viewModel.collateralID;
        this.collateralURL = viewModel.collateralURL;
        this.redeemed = viewModel.redeemed;
        this.isDisabled = viewModel.isDisabled;
        // The view model's updatedAt is read by new Date as epoch milliseconds. So 0 becomes the
        // epoch itself, not null.
        this.updatedAt = new Date(viewModel.updatedAt);
    }

    public static String createTargetedOfferListJson(List<TargetedOffer> offers, Gson gson) {
        // Serializes with the given Gson. A null list gives the JSON text null.
        return gson.toJson(offers);
    }

    public static List<TargetedOffer> createTargetedOfferList(String offersJson, Gson gson) {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds TargetedOffer
        // objects rather than maps. A null or empty string gives null.
        return gson.fromJson(offersJson, new TypeToken<List<TargetedOffer>>() {}.getType());
    }

    public String getOfferId() {
        return offerID;
    }

    public void setOfferId(String offerId) {
        // Accessor names use Id while the fields use ID, so for example setOfferId writes offerID.
        this.offerID = offerId;
    }

    public String getExhibitorId() {
        return exhibitorID;
    }

    public void setExhibitorId(String exhibitorId) {
        this.exhibitorID = exhibitorId;
    }

    public String getExhibitorItemId() {
        return exhibitorItemID;
    }

    public String getExhibitorName() {
        return exhibitorName;
    }

    public String getExhibitorLogoUrl() {
        return exhibitorLogoUrl;
    }

    public String getBoothName() {
        return boothName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageURL;
    }

    public String getCollateralId() {
        return collateralID;
    }

    public void setCollateralId(String collateralId) {
        this.collateralID = collateralId;
    }

    public String getCollateralUrl() {
        return collateralURL;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        // Prints only the ids, the name and the redeemed state, leaving out the booth, the
        // collateral and the dates.
        return "TargetedOffer{" +
                "offerID='" + offerID + '\'' +
                ", exhibitorID='" + exhibitorID + '\'' +
                ", name='" + name + '\'' +
                ", redeemed=" + redeemed +
                '}';
    }
}
