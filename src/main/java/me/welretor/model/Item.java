/*
 * Represents one event item in three forms: the Gson object from the event API, a row of the items
 * table read back by the Cursor constructor, and the ContentValues that getContentValues writes.
 * Both sides agree on column names and encodings. Dates become epoch milliseconds with 0 for none,
 * id lists become comma-joined text with null for none, booleans become flags and the rating
 * becomes a float. getContentValues never writes the track colours, the algorithm id or the header
 * id; colors is only read from a row, and the other two are only set through setters.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * An item of the event: a session, an exhibitor, a speaker or an entry of any other list. Gson model
 * of the event API, cached in the items table.
 */
public class Item extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String imageUrl;
    private String listId;
    private String parentItemId;
    private Date startDate;
    private Date endDate;
    private String location;
    private String city;
    private String state;
    private String latitude;
    private String longitude;
    private int displayOrder;
    /**
     * Stays null for a row with no rating, which is not the same as a rating of 0.
     */
    private AverageRating averageRating;
    private String boothIdentifier;
    /**
     * Read from the table, a blank id column gives null rather than an empty list.
     */
    private List<String> filterIds;
    private List<String> surveyIds;
    private List<String> sessionTrackIds;
    private boolean canMessage;
    private boolean canRequestInformation;
    private boolean hasRequestedInformation;
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String facebook;
    private String twitter;
    private String linkedIn;
    private String phoneNumber;
    private String email;
    private String website;
    private String summary;
    private String connectedUserId;

    /** Comma-separated colours of the item's session tracks, filled in for the agenda. */
    private String colors;
    /** The recommendation algorithm that proposed this session, or -1. */
    private int algorithmId = -1;
    /** The id of the recommendation set this session was shown in. */
    private String headerId;

    /**
     * Used by Gson. algorithmId still starts at -1 through its field initializer.
     */
    public Item() {
    }

    /**
     * An item from a row of the items table, read by column name, so that both the item projection
     * and the agenda projection (agendaRow) can be read; columns a projection leaves out stay empty.
     */
    public Item(Cursor cursor, boolean agendaRow) {
        // Each column goes through the BaseModel helpers, which give null, 0 or false for a column
        // the projection lacks, so reading a partial row never throws.
        this.id = cursorString(cursor, "id");
        this.name = cursorString(cursor, "name");
        this.description = cursorString(cursor, "description");
        this.imageUrl = cursorString(cursor, "image_url");
        this.listId = cursorString(cursor, "list_id");
        this.parentItemId = cursorString(cursor, "parent_id");
        // A stored 0 comes back as a null date, matching getContentValues, which writes 0 for a
        // missing date.
        this.startDate = cursorDate(cursor, "start_date");
        this.endDate = cursorDate(cursor, "end_date");
        this.location = cursorString(cursor, "location");
        this.city = cursorString(cursor, "city");
        this.state = cursorString(cursor, "state");
        this.latitude = cursorString(cursor, "latitude");
        this.longitude = cursorString(cursor, "longitude");
        this.displayOrder = cursorInt(cursor, "display_order");
        // The rating is read as text and parsed, so a null column gives no rating object at all
        // instead of a rating of 0.
        String rating = cursorString(cursor, "average_rating");
        this.averageRating = rating != null ? AverageRating.parse(rating) : null;
        this.boothIdentifier = cursorString(cursor, "booth_identifier");
        // Comma-joined ids are split back into a list. For example, "f1,f2" gives [f1, f2].
        this.filterIds = splitIds(cursorString(cursor, "filter_ids"));
        this.surveyIds = splitIds(cursorString(cursor, "survey_ids"));
        this.sessionTrackIds = splitIds(cursorString(cursor, "session_track_ids"));
        // Booleans are stored as integers, and any non-zero value reads as true.
        this.canMessage = cursorBoolean(cursor, "can_message");
        this.canRequestInformation = cursorBoolean(cursor, "can_request_information");
        this.hasRequestedInformation = cursorBoolean(cursor, "has_requested_information");
        this.firstName = cursorString(cursor, "item_first_name");
        this.lastName = cursorString(cursor, "item_last_name");
        this.title = cursorString(cursor, "item_title");
        this.company = cursorString(cursor, "item_company");
        this.facebook = cursorString(cursor, "item_facebook");
        this.twitter = cursorString(cursor, "item_twitter");
        this.linkedIn = cursorString(cursor, "item_linkedIn");
        this.phoneNumber = cursorString(cursor, "item_phone_number");
        this.email = cursorString(cursor, "item_email");
        this.website = cursorString(cursor, "item_website");
        this.summary = cursorString(cursor, "summary");
        this.connectedUserId = cursorString(cursor, "item_connected_user_id");
        // getContentValues has no colors column, so this field is filled only when the query
        // supplies one.
        this.colors = cursorString(cursor, "colors");
    }

    /**
     * The row of the items table. An item with all its data (from the data dump or the items API)
     * is stored as complete.
     */
    public ContentValues getContentValues(boolean isComplete) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("description", description);
        cv.put("image_url", imageUrl);
        cv.put("list_id", listId);
        cv.put("parent_id", parentItemId);
        // A missing date is written as 0, which cursorDate reads back as null.
        cv.put("start_date", startDate != null ? startDate.getTime() : 0L);
        cv.put("end_date", endDate != null ? endDate.getTime() : 0L);
        cv.put("location", location);
        cv.put("city", city);
        cv.put("state", state);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("display_order", displayOrder);
        // Without a rating the column is not set at all, rather than set to 0.
        if (averageRating != null) {
            // The rating goes through its text form into a float. For example, "4.5" is stored as
            // 4.5, while an unreadable API text was already turned into 0 by AverageRating.parse.
            cv.put("average_rating", Float.parseFloat(averageRating.toString()));
        }
        cv.put("booth_identifier", boothIdentifier);
        // A null list and an empty list are both stored as null, so a reader cannot tell them
        // apart.
        cv.put("filter_ids", joinIds(filterIds));
        cv.put("survey_ids", joinIds(surveyIds));
        cv.put("session_track_ids", joinIds(sessionTrackIds));
        cv.put("can_message", canMessage);
        cv.put("can_request_information", canRequestInformation);
        cv.put("has_requested_information", hasRequestedInformation);
        cv.put("item_first_name", firstName);
        cv.put("item_last_name", lastName);
        cv.put("item_title", title);
        cv.put("item_company", company);
        cv.put("item_facebook", facebook);
        cv.put("item_twitter", twitter);
        cv.put("item_linkedIn", linkedIn);
        cv.put("item_phone_number", phoneNumber);
        cv.put("item_email", email);
        cv.put("item_website", website);
        cv.put("summary", summary);
        cv.put("item_connected_user_id", connectedUserId);
        // The flag is written on every call, so saving a partial item over a complete row sets it
        // to whatever the caller passes.
        cv.put("complete", isComplete);
        return cv;
    }

    private static List<String> splitIds(String ids) {
        // Blank text, including null, gives null. StringUtils.split drops empty tokens, so "a,,b"
        // gives [a, b] and "," gives an empty list.
        if (StringUtils.isBlank(ids)) {
            return null;
        }
        // Copied into an ArrayList so the list can be changed, since Arrays.asList alone is
        // fixed-size.
        return new ArrayList<>(Arrays.asList(StringUtils.split(ids, ",")));
    }

    private static String joinIds(List<String> ids) {
        // For example, [f1, f2] gives "f1,f2", while null and empty both give null.
        return ids == null || ids.isEmpty() ? null : StringUtils.join(ids, ",");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(String parentItemId) {
        this.parentItemId = parentItemId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBoothIdentifier() {
        return boothIdentifier;
    }

    public void setBoothIdentifier(String boothIdentifier) {
        this.boothIdentifier = boothIdentifier;
    }

    public List<String> getFilterIds() {
        return filterIds;
    }

    /**
     * Changes only the in-memory flag. It reaches the table on the next write through
     * getContentValues.
     */
    public void setHasRequestedInformation(boolean hasRequestedInformation) {
        this.hasRequestedInformation = hasRequestedInformation;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public int getAlgorithmId() {
        return algorithmId;
    }

    /**
     * A null id becomes -1, the value for no algorithm, so the field can stay a primitive.
     */
    public void setAlgorithmId(Integer algorithmId) {
        this.algorithmId = algorithmId != null ? algorithmId : -1;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    @Override
    public String toString() {
        // Shows identity and timing only. The updated time comes from BaseModel.
        return "Item{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", listId='" + listId + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", updated=" + updated +
                '}';
    }
}
