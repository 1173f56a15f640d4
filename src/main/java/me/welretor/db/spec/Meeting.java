package me.welretor.db.spec;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.BooleanProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;

/**
 * Internal implementation of model class for table "meeting"
 */
public class Meeting extends TableModel
{
    /**
     * The content URI for the underlying DB table. Use with the ContentProvider
     * to make db queries.
     */
    public static final Uri CONTENT_URI = MeetingSpec.CONTENT_URI;

    /**
     * PROPERTIES is declared before TABLE and every column because static fields initialise in
     * textual order and TABLE takes this array. Its size must equal the 28 assignments in the
     * static block. Adding a column means raising this count and adding an assignment, or a slot
     * stays null or the assignment throws ArrayIndexOutOfBoundsException.
     */
    public static final Property<?>[] PROPERTIES = new Property<?>[28];

    /**
     * A representation of this table as a table object, which can be used in db
     * queries
     */
    public static final Table TABLE = new Table(Meeting.class, PROPERTIES, "meeting", null, " unique (meetingID) on conflict replace");

    /** Internal ID field */
    public static final LongProperty ID = new LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    /** Model property for meetingID */
    public static final StringProperty MEETING_I_D = new StringProperty(TABLE, "meetingID", "not null");

    /** Model property for applicationID */
    public static final StringProperty APPLICATION_I_D = new StringProperty(TABLE, "applicationID", "not null");

    /** Model property for exhibitorID */
    public static final StringProperty EXHIBITOR_I_D = new StringProperty(TABLE, "exhibitorID");

    /** Model property for exhibitorItemID */
    public static final StringProperty EXHIBITOR_ITEM_I_D = new StringProperty(TABLE, "exhibitorItemID");

    /** Model property for requesterID */
    public static final StringProperty REQUESTER_I_D = new StringProperty(TABLE, "requesterID");

    /** Model property for requesterGlobalUserID */
    public static final StringProperty REQUESTER_GLOBAL_USER_I_D = new StringProperty(TABLE, "requesterGlobalUserID");

    /** Model property for requesterFirstName */
    public static final StringProperty REQUESTER_FIRST_NAME = new StringProperty(TABLE, "requesterFirstName");

    /** Model property for requesterLastName */
    public static final StringProperty REQUESTER_LAST_NAME = new StringProperty(TABLE, "requesterLastName");

    /** Model property for requesterImageURL */
    public static final StringProperty REQUESTER_IMAGE_U_R_L = new StringProperty(TABLE, "requesterImageURL");

    /** Model property for requesterTitle */
    public static final StringProperty REQUESTER_TITLE = new StringProperty(TABLE, "requesterTitle");

    /** Model property for requesterCompany */
    public static final StringProperty REQUESTER_COMPANY = new StringProperty(TABLE, "requesterCompany");

    /** Model property for startTime */
    public static final LongProperty START_TIME = new LongProperty(TABLE, "startTime");

    /** Model property for endTime */
    public static final LongProperty END_TIME = new LongProperty(TABLE, "endTime");

    /** Model property for title */
    public static final StringProperty TITLE = new StringProperty(TABLE, "title");

    /** Model property for location */
    public static final StringProperty LOCATION = new StringProperty(TABLE, "location");

    /** Model property for description */
    public static final StringProperty DESCRIPTION = new StringProperty(TABLE, "description");

    /** Model property for statusID */
    public static final IntegerProperty STATUS_I_D = new IntegerProperty(TABLE, "statusID");

    /** Model property for memberID */
    public static final StringProperty MEMBER_I_D = new StringProperty(TABLE, "memberID");

    /** Model property for memberGlobalUserID */
    public static final StringProperty MEMBER_GLOBAL_USER_I_D = new StringProperty(TABLE, "memberGlobalUserID");

    /** Model property for inviteStatusID */
    public static final IntegerProperty INVITE_STATUS_I_D = new IntegerProperty(TABLE, "inviteStatusID");

    /** Model property for memberFirstName */
    public static final StringProperty MEMBER_FIRST_NAME = new StringProperty(TABLE, "memberFirstName");

    /** Model property for memberLastName */
    public static final StringProperty MEMBER_LAST_NAME = new StringProperty(TABLE, "memberLastName");

    /** Model property for memberImageURL */
    public static final StringProperty MEMBER_IMAGE_U_R_L = new StringProperty(TABLE, "memberImageURL");

    /** Model property for memberTitle */
    public static final StringProperty MEMBER_TITLE = new StringProperty(TABLE, "memberTitle");

    /** Model property for memberCompany */
    public static final StringProperty MEMBER_COMPANY = new StringProperty(TABLE, "memberCompany");

    /** Model property for isDisabled */
    public static final BooleanProperty IS_DISABLED = new BooleanProperty(TABLE, "isDisabled");

    /** Model property for updatedAt */
    public static final LongProperty UPDATED_AT = new LongProperty(TABLE, "updatedAt");

    static {
        // The array is filled only here, after all column fields exist, because earlier they would
        // still be null. Index 0 must stay ID, the same property registered as the id column here
        // and returned by getIdProperty.
        TABLE.setIdProperty(ID);
        PROPERTIES[0] = ID;
        // meetingID is not null and, by the table constraint, unique with on conflict replace.
        // Saving a second row with an existing meetingID removes the old row and inserts the new
        // one, which can receive a new _id.
        PROPERTIES[1] = MEETING_I_D;
        PROPERTIES[2] = APPLICATION_I_D;
        PROPERTIES[3] = EXHIBITOR_I_D;
        PROPERTIES[4] = EXHIBITOR_ITEM_I_D;
        PROPERTIES[5] = REQUESTER_I_D;
        PROPERTIES[6] = REQUESTER_GLOBAL_USER_I_D;
        PROPERTIES[7] = REQUESTER_FIRST_NAME;
        PROPERTIES[8] = REQUESTER_LAST_NAME;
        PROPERTIES[9] = REQUESTER_IMAGE_U_R_L;
        PROPERTIES[10] = REQUESTER_TITLE;
        PROPERTIES[11] = REQUESTER_COMPANY;
        PROPERTIES[12] = START_TIME;
        PROPERTIES[13] = END_TIME;
        PROPERTIES[14] = TITLE;
        PROPERTIES[15] = LOCATION;
        PROPERTIES[16] = DESCRIPTION;
        PROPERTIES[17] = STATUS_I_D;
        PROPERTIES[18] = MEMBER_I_D;
        PROPERTIES[19] = MEMBER_GLOBAL_USER_I_D;
        PROPERTIES[20] = INVITE_STATUS_I_D;
        PROPERTIES[21] = MEMBER_FIRST_NAME;
        PROPERTIES[22] = MEMBER_LAST_NAME;
        PROPERTIES[23] = MEMBER_IMAGE_U_R_L;
        PROPERTIES[24] = MEMBER_TITLE;
        PROPERTIES[25] = MEMBER_COMPANY;
        PROPERTIES[26] = IS_DISABLED;
        PROPERTIES[27] = UPDATED_AT;
    }

    @Override
    public LongProperty getIdProperty() {
        return ID;
    }

    /** Default values to use when inserting a Meeting into the database */
    protected static final ContentValues defaultValues = new ContentValues();

    /**
     * Returns one static ContentValues shared by every Meeting. It is empty, so inserts add no
     * defaults, and writing into it would change the defaults for all instances.
     */
    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    /** Constructs a new, empty Meeting. */
    public Meeting() {
    }

    /** Constructs a Meeting from a SquidCursor. Does not requery the cursor. */
    public Meeting(SquidCursor<Meeting> c) {
        this();
        // Reads the row at the cursor's current position, so the cursor must already sit on a
        // valid row.
        readPropertiesFromCursor(c);
    }

    /** Constructs a Meeting from a ContentValues object. */
    public Meeting(ContentValues values) {
        // Passing PROPERTIES copies every column; use the two-argument constructor to copy only
        // some.
        this(values, PROPERTIES);
    }

    /**
     * Constructs a Meeting from a ContentValues object and a list of
     * properties.
     * @param modifiedFields only the fields given in this list will have values
     */
    public Meeting(ContentValues values, Property<?>... modifiedFields) {
        this();
        // Only the listed properties are read from values; other keys in values are ignored.
        readPropertiesFromContentValues(values, modifiedFields);
    }

    @Override
    public Meeting clone() {
        return (Meeting) super.clone();
    }

    /** @return meetingID Not null. */
    public String getMeetingID() {
        // Can still be null on a model not read from the database; the not null rule is enforced
        // only by the database when the row is written.
        return get(MEETING_I_D);
    }

    /**
     * @param meetingID Not null.
     */
    public Meeting setMeetingID(String meetingID) {
        set(MEETING_I_D, meetingID);
        // Setters return this so calls chain, e.g. new
        // Meeting().setMeetingID(id).setApplicationID(appId).
        return this;
    }

    /** @return applicationID Not null. */
    public String getApplicationID() {
        return get(APPLICATION_I_D);
    }

    /**
     * @param applicationID Not null.
     */
    public Meeting setApplicationID(String applicationID) {
        set(APPLICATION_I_D, applicationID);
        return this;
    }

    /** @return exhibitorID */
    public String getExhibitorID() {
        return get(EXHIBITOR_I_D);
    }

    public Meeting setExhibitorID(String exhibitorID) {
        set(EXHIBITOR_I_D, exhibitorID);
        return this;
    }

    /** @return exhibitorItemID */
    public String getExhibitorItemID() {
        return get(EXHIBITOR_ITEM_I_D);
    }

    public Meeting setExhibitorItemID(String exhibitorItemID) {
        set(EXHIBITOR_ITEM_I_D, exhibitorItemID);
        return this;
    }

    /** @return requesterID */
    public String getRequesterID() {
        return get(REQUESTER_I_D);
    }

    public Meeting setRequesterID(String requesterID) {
        set(REQUESTER_I_D, requesterID);
        return this;
    }

    /** @return requesterGlobalUserID */
    public String getRequesterGlobalUserID() {
        return get(REQUESTER_GLOBAL_USER_I_D);
    }

    public Meeting setRequesterGlobalUserID(String requesterGlobalUserID) {
        set(REQUESTER_GLOBAL_USER_I_D, requesterGlobalUserID);
        return this;
    }

    /** @return requesterFirstName */
    public String getRequesterFirstName() {
        return get(REQUESTER_FIRST_NAME);
    }

    public Meeting setRequesterFirstName(String requesterFirstName) {
        set(REQUESTER_FIRST_NAME, requesterFirstName);
        return this;
    }

    /** @return requesterLastName */
    public String getRequesterLastName() {
        return get(REQUESTER_LAST_NAME);
    }

    public Meeting setRequesterLastName(String requesterLastName) {
        set(REQUESTER_LAST_NAME, requesterLastName);
        return this;
    }

    /** @return requesterImageURL */
    public String getRequesterImageURL() {
        return get(REQUESTER_IMAGE_U_R_L);
    }

    public Meeting setRequesterImageURL(String requesterImageURL) {
        set(REQUESTER_IMAGE_U_R_L, requesterImageURL);
        return this;
    }

    /** @return requesterTitle */
    public String getRequesterTitle() {
        return get(REQUESTER_TITLE);
    }

    public Meeting setRequesterTitle(String requesterTitle) {
        set(REQUESTER_TITLE, requesterTitle);
        return this;
    }

    /** @return requesterCompany */
    public String getRequesterCompany() {
        return get(REQUESTER_COMPANY);
    }

    public Meeting setRequesterCompany(String requesterCompany) {
        set(REQUESTER_COMPANY, requesterCompany);
        return this;
    }

    /** @return startTime */
    public Long getStartTime() {
        // Boxed Long, so the value may be null; unboxing to long without a check throws
        // NullPointerException. The same holds for the other Long, Integer and Boolean getters.
        return get(START_TIME);
    }

    public Meeting setStartTime(Long startTime) {
        set(START_TIME, startTime);
        return this;
    }

    /** @return endTime */
    public Long getEndTime() {
        return get(END_TIME);
    }

    public Meeting setEndTime(Long endTime) {
        set(END_TIME, endTime);
        return this;
    }

    /** @return title */
    public String getTitle() {
        return get(TITLE);
    }

    public Meeting setTitle(String title) {
        set(TITLE, title);
        return this;
    }

    /** @return location */
    public String getLocation() {
        return get(LOCATION);
    }

    public Meeting setLocation(String location) {
        set(LOCATION, location);
        return this;
    }

    /** @return description */
    public String getDescription() {
        return get(DESCRIPTION);
    }

    public Meeting setDescription(String description) {
        set(DESCRIPTION, description);
        return this;
    }

    /** @return statusID */
    public Integer getStatusID() {
        return get(STATUS_I_D);
    }

    public Meeting setStatusID(Integer statusID) {
        set(STATUS_I_D, statusID);
        return this;
    }

    /** @return memberID */
    public String getMemberID() {
        return get(MEMBER_I_D);
    }

    public Meeting setMemberID(String memberID) {
        set(MEMBER_I_D, memberID);
        return this;
    }

    /** @return memberGlobalUserID */
    public String getMemberGlobalUserID() {
        return get(MEMBER_GLOBAL_USER_I_D);
    }

    public Meeting setMemberGlobalUserID(String memberGlobalUserID) {
        set(MEMBER_GLOBAL_USER_I_D, memberGlobalUserID);
        return this;
    }

    /** @return inviteStatusID */
    public Integer getInviteStatusID() {
        return get(INVITE_STATUS_I_D);
    }

    public Meeting setInviteStatusID(Integer inviteStatusID) {
        set(INVITE_STATUS_I_D, inviteStatusID);
        return this;
    }

    /** @return memberFirstName */
    public String getMemberFirstName() {
        return get(MEMBER_FIRST_NAME);
    }

    public Meeting setMemberFirstName(String memberFirstName) {
        set(MEMBER_FIRST_NAME, memberFirstName);
        return this;
    }

    /** @return memberLastName */
    public String getMemberLastName() {
        return get(MEMBER_LAST_NAME);
    }

    public Meeting setMemberLastName(String memberLastName) {
        set(MEMBER_LAST_NAME, memberLastName);
        return this;
    }

    /** @return memberImageURL */
    public String getMemberImageURL() {
        return get(MEMBER_IMAGE_U_R_L);
    }

    public Meeting setMemberImageURL(String memberImageURL) {
        set(MEMBER_IMAGE_U_R_L, memberImageURL);
        return this;
    }

    /** @return memberTitle */
    public String getMemberTitle() {
        return get(MEMBER_TITLE);
    }

    public Meeting setMemberTitle(String memberTitle) {
        set(MEMBER_TITLE, memberTitle);
        return this;
    }

    /** @return memberCompany */
    public String getMemberCompany() {
        return get(MEMBER_COMPANY);
    }

    public Meeting setMemberCompany(String memberCompany) {
        set(MEMBER_COMPANY, memberCompany);
        return this;
    }

    /** @return isDisabled */
    public Boolean isDisabled() {
        // Unlike the other getters this one has no get prefix. It returns a Boolean that may be
        // null, so using it directly in an if condition can throw NullPointerException.
        return get(IS_DISABLED);
    }

    public Meeting setIsDisabled(Boolean isDisabled) {
        set(IS_DISABLED, isDisabled);
        return this;
    }

    /** @return updatedAt */
    public Long getUpdatedAt() {
        return get(UPDATED_AT);
    }

    public Meeting setUpdatedAt(Long updatedAt) {
        set(UPDATED_AT, updatedAt);
        return this;
    }

    @Override
    public Meeting setId(long id) {
        // Overridden only to narrow the return type to Meeting so setId can be chained with the
        // other setters.
        super.setId(id);
        return this;
    }

    public static Index[] indexes() {
        // Delegates so the index list lives in one place, MeetingSpec.
        return MeetingSpec.indexes();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Parcelable.Creator< ? extends AbstractModel> getCreator() {
        // CREATOR is declared below, but as a static field it is set during class initialisation,
        // before any instance can call this.
        return CREATOR;
    }

    /** Parcelable.Creator that instantiates Meeting objects */
    public static final Parcelable.Creator<Meeting> CREATOR = new ModelCreator<Meeting>(Meeting.class);
}
