/*
 * Holds everything the exhibitor details screen shows, filled from one joined item row plus lists
 * that the loader attaches afterward. loaderStatus tells whether the other fields mean anything.
 * The cursor constructor sets LOADED and copies each column, while the status constructor fills in
 * only the status and the item id. Each projection array is used with its index constants, so
 * every constant must match its column's position in the array.
 */
package me.welretor.ui.exhibitor.details;

import android.database.Cursor;
import android.support.annotation.IntDef;

import java.io.Serializable;
import java.util.List;

import me.welretor.db.spec.Collateral;
import me.welretor.db.spec.Product;
import me.welretor.model.User;

import org.apache.commons.lang3.StringUtils;

class ExhibitorDetailsViewModel implements Serializable {

    /**
     * Lint uses this annotation to reject ints other than these three wherever LoaderStatus is
     * applied.
     */
    @IntDef({LOADED, ERROR, NOT_FOUND})
    public @interface LoaderStatus {}
    public static final int LOADED = 1;
    public static final int ERROR = 2;
    public static final int NOT_FOUND = 3;

    public int loaderStatus;
    public String itemId;
    public String name;
    public String imageUrl;
    public String description;
    public boolean canRequestInformation;
    public boolean hasRequestedInformation;
    public boolean canMessage;
    public String boothIdentifier;
    public String listId;
    public String exhibitorUID;

    public String facebook;
    public String twitter;
    public String linkedIn;
    public String phoneNumber;
    public String email;
    public String website;
    public String location;

    /**
     * Transient, so Java serialization leaves these out and they are null after deserializing;
     * they are also null on NOT_FOUND and ERROR models.
     */
    public transient List<User> boothStaff;
    public transient List<Collateral> collateral;
    public transient List<Product> products;

    public List<Category> categoryList;

    public interface ExhibitorDetailsColumn {
        /**
         * Order matters because each constant below is a position in this array; for example,
         * EXHIBITOR_UID 17 reads the joined exhibitor_portal_id, which is the last entry.
         */
        String[] PROJECTION = {
                "items._id",
                "items.id",
                "items.name",
                "items.image_url",
                "items.description",
                "items.booth_identifier",
                "items.location",
                "items.can_request_information",
                "items.has_requested_information",
                "items.item_facebook",
                "items.item_twitter",
                "items.item_website",
                "items.item_linkedIn",
                "items.item_email",
                "items.item_phone_number",
                "items.can_message",
                "items.list_id",
                "exhibitor_portal_mapping.exhibitor_portal_id"
        };

        int _ID = 0;
        int ITEM_ID = 1;
        int NAME = 2;
        int IMAGE_URL = 3;
        int DESCRIPTION = 4;
        int BOOTH_IDENTIFIER = 5;
        int LOCATION = 6;
        int CAN_REQUEST_INFORMATION = 7;
        int HAS_REQUESTED_INFORMATION = 8;
        int FACEBOOK = 9;
        int TWITTER = 10;
        int WEBSITE = 11;
        int LINKEDIN = 12;
        int EMAIL = 13;
        int PHONE_NUMBER = 14;
        int CAN_MESSAGE = 15;
        int LIST_ID = 16;
        int EXHIBITOR_UID = 17;
    }
    public interface CategoryColumn {
        /**
         * The same position rule applies here; _id is selected but Category does not read it.
         */
        String[] PROJECTION = {
                "filter._id",
                "filter.filter_id",
                "filter.filter_name"
        };

        int _ID = 0;
        int CATEGORY_ID = 1;
        int CATEGORY_NAME = 2;
    }

    ExhibitorDetailsViewModel(Cursor cursor) {
        loaderStatus = LOADED;
        itemId = cursor.getString(ExhibitorDetailsColumn.ITEM_ID);
        name = cursor.getString(ExhibitorDetailsColumn.NAME);
        imageUrl = cursor.getString(ExhibitorDetailsColumn.IMAGE_URL);
        description = cursor.getString(ExhibitorDetailsColumn.DESCRIPTION);
        // A value greater than zero means true; zero, negatives and a null column, which getInt
        // returns as 0, give false.
        canRequestInformation = cursor.getInt(ExhibitorDetailsColumn.CAN_REQUEST_INFORMATION) > 0;
        hasRequestedInformation = cursor.getInt(ExhibitorDetailsColumn.HAS_REQUESTED_INFORMATION) > 0;
        canMessage = cursor.getInt(ExhibitorDetailsColumn.CAN_MESSAGE) > 0;
        boothIdentifier = cursor.getString(ExhibitorDetailsColumn.BOOTH_IDENTIFIER);
        facebook = cursor.getString(ExhibitorDetailsColumn.FACEBOOK);
        twitter = cursor.getString(ExhibitorDetailsColumn.TWITTER);
        linkedIn = cursor.getString(ExhibitorDetailsColumn.LINKEDIN);
        phoneNumber = cursor.getString(ExhibitorDetailsColumn.PHONE_NUMBER);
        email = cursor.getString(ExhibitorDetailsColumn.EMAIL);
        website = cursor.getString(ExhibitorDetailsColumn.WEBSITE);
        location = cursor.getString(ExhibitorDetailsColumn.LOCATION);
        listId = cursor.getString(ExhibitorDetailsColumn.LIST_ID);
        exhibitorUID = cursor.getString(ExhibitorDetailsColumn.EXHIBITOR_UID);
    }

    /**
     * Every field apart from the status and the item id keeps its default, so strings and lists
     * are null and flags are false.
     */
    ExhibitorDetailsViewModel(@LoaderStatus int loaderStatus, String itemId) {
        this.loaderStatus = loaderStatus;
        this.itemId = itemId;
    }

    public boolean isLinkedToBooth() {
        // Null, empty and whitespace-only identifiers all count as not linked.
        return StringUtils.isNotBlank(boothIdentifier);
    }


    public static class Category {
        String categoryId;
        String categoryName;

        public Category(Cursor cursor) {
            // Reads positions 1 and 2 of CategoryColumn.PROJECTION, so the cursor must come from a
            // query that uses that projection.
            categoryId = cursor.getString(CategoryColumn.CATEGORY_ID);
            categoryName = cursor.getString(CategoryColumn.CATEGORY_NAME);
        }
    }
}
