package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import me.welretor.image.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * An attendee of the event (Gson model of the event API, cached in the user table).
 */
public class User extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String firstName;
    private String lastName;
    private String userName;
    private String title;
    private String company;
    private String imageUrl;
    private String bio;
    private String city;
    private String phone;
    private String emailAddress;
    private String facebookUserId;
    private String linkedInId;
    private String twitterUserName;
    private String registrationId;
    private String rank;
    private int score;
    private String passwordToken;
    private String userIdentifierId;
    private boolean isExhibitor;
    private boolean isScanner;
    private boolean isComplete;
    private boolean isProfileSetup;
    private boolean isOAuthConnectedToFacebook;
    private boolean isOAuthConnectedToLinkedIn;
    private boolean isOAuthConnectedToTwitter;
    private boolean allowMessaging;
    private List<String> userGroups;

    /**
     * A user with only what a CircularPersonView shows: the id, the image and the name (either the
     * first and last name, or a full name when only that is known).
     */
    public static User createUserForCircularPersonView(String userId, String firstName, String lastName,
                                                       String imageUrl, String fullName) {
        User user = new User();
        // Both the BaseModel id and userId get the same value, so getUserId answers the same
        // whichever field a caller relies on.
        user.setId(userId);
        user.userId = userId;
        user.firstName = firstName;
        user.lastName = lastName;
        user.imageUrl = imageUrl;
        // The full name goes into userName. getName returns it when both first and last name are
        // blank.
        user.userName = fullName;
        return user;
    }

    /**
     * A user from a row of the user table with the columns of the profile card (id, names, title,
     * company, image).
     */
    public static User createChannelProfileCardCursor(Cursor cursor) {
        User user = new User();
        // userId is read first so that setId receives the value from the cursor.
        user.userId = cursorString(cursor, "user_id");
        user.setId(user.userId);
        user.firstName = cursorString(cursor, "first_name");
        user.lastName = cursorString(cursor, "last_name");
        user.userName = cursorString(cursor, "user_name");
        user.title = cursorString(cursor, "title");
        user.company = cursorString(cursor, "company");
        user.imageUrl = cursorString(cursor, "image_url");
        return user;
    }

    /**
     * A user from a row of the user table; columns missing from the cursor's projection are left empty.
     */
    public static User createUserFromCursor(Cursor cursor) {
        // Reuses the profile card columns, so both factories read those columns the same way.
        User user = createChannelProfileCardCursor(cursor);
        user.bio = cursorString(cursor, "bio");
        user.city = cursorString(cursor, "city");
        user.phone = cursorString(cursor, "phone");
        user.emailAddress = cursorString(cursor, "email_address");
        user.facebookUserId = cursorString(cursor, "facebook_user_id");
        user.linkedInId = cursorString(cursor, "linked_in_id");
        user.twitterUserName = cursorString(cursor, "twitter_user_name");
        user.registrationId = cursorString(cursor, "registration_id");
        user.rank = cursorString(cursor, "rank");
        user.score = cursorInt(cursor, "score");
        user.isOAuthConnectedToFacebook = cursorBoolean(cursor, "is_oauth_connected_to_facebook");
        user.isOAuthConnectedToTwitter = cursorBoolean(cursor, "is_oauth_connected_to_twitter");
        user.isOAuthConnectedToLinkedIn = cursorBoolean(cursor, "is_oauth_connected_to_linkedin");
        user.isExhibitor = cursorBoolean(cursor, "is_exhibitor");
        user.isComplete = cursorBoolean(cursor, "is_complete");
        // The column is named wants_message, not allow_messaging; getContentValuesForUser writes
        // the same name.
        user.allowMessaging = cursorBoolean(cursor, "wants_message");
        user.setDisabled(cursorBoolean(cursor, "is_disabled"));
        // isScanner, isProfileSetup, passwordToken, userIdentifierId and userGroups are neither
        // read here nor written by getContentValuesForUser. A cached user has them false or null,
        // and getUserGroups gives an empty list.
        return user;
    }

    /** The row of the user table for a user with its full profile. */
    public static ContentValues getContentValuesForUser(User user) {
        return getContentValuesForUser(user, true);
    }

    /**
     * The row of the user table for a user. A user embedded in a feed item or a notification only
     * carries part of the profile and is stored with isComplete false, beside the complete row.
     */
    public static ContentValues getContentValuesForUser(User user, boolean isComplete) {
        ContentValues cv = new ContentValues();
        // getUserId is used so that a user known only by its BaseModel id still gets a user_id.
        cv.put("user_id", user.getUserId());
        cv.put("first_name", user.firstName);
        cv.put("last_name", user.lastName);
        cv.put("user_name", user.userName);
        cv.put("title", user.title);
        cv.put("company", user.company);
        cv.put("image_url", user.imageUrl);
        cv.put("bio", user.bio);
        cv.put("city", user.city);
        cv.put("phone", user.phone);
        cv.put("email_address", user.emailAddress);
        cv.put("facebook_user_id", user.facebookUserId);
        cv.put("linked_in_id", user.linkedInId);
        cv.put("twitter_user_name", user.twitterUserName);
        cv.put("registration_id", user.registrationId);
        cv.put("rank", user.rank);
        cv.put("score", user.score);
        cv.put("is_oauth_connected_to_facebook", user.isOAuthConnectedToFacebook);
        cv.put("is_oauth_connected_to_twitter", user.isOAuthConnectedToTwitter);
        cv.put("is_oauth_connected_to_linkedin", user.isOAuthConnectedToLinkedIn);
        cv.put("is_exhibitor", user.isExhibitor);
        cv.put("wants_message", user.allowMessaging);
        cv.put("is_disabled", user.isDisabled());
        // The stored flag comes from the argument; the user's own isComplete field is not written.
        cv.put("is_complete", isComplete);
        return cv;
    }

    /** The row of the connection table saying that userId is followed by followedByUserId. */
    public static ContentValues getContentValuesForConnection(String userId, String followedByUserId) {
        ContentValues cv = new ContentValues();
        // connection_user_id holds the followed user and following_user_id the follower, so the
        // two arguments must not be swapped.
        cv.put("connection_user_id", userId);
        cv.put("following_user_id", followedByUserId);
        return cv;
    }

    /** "First Last", leaving out a missing part. */
    public String createFullUserNameString() {
        StringBuilder name = new StringBuilder();
        // Blank parts are skipped and kept parts trimmed. (" Ada ", null) gives "Ada", ("Ada",
        // "Lovelace") gives "Ada Lovelace", and two blank parts give "".
        if (StringUtils.isNotBlank(firstName)) {
            name.append(firstName.trim());
        }
        if (StringUtils.isNotBlank(lastName)) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName.trim());
        }
        return name.toString();
    }

    /** The name shown for the user: the full name, or the user name when the names are unknown. */
    public String createUserViewName() {
        String fullName = createFullUserNameString();
        // Never null: when both names are blank and userName is null the result is "".
        return StringUtils.isNotBlank(fullName) ? fullName : (userName != null ? userName : "");
    }

    public String getName() {
        // The user name is returned only when both name parts are blank; otherwise the trimmed
        // full name wins.
        if (StringUtils.isNotBlank(userName) && StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName)) {
            return userName;
        }
        return createUserViewName();
    }

    public String getInitials() {
        return Utils.parseInitials(getName());
    }

    /** The user id; users from the event API carry it as UserId, some only as Id. */
    public String getUserId() {
        // When both are set, userId wins over the BaseModel id.
        return userId != null ? userId : id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getLinkedInId() {
        return linkedInId;
    }

    public void setLinkedInId(String linkedInId) {
        this.linkedInId = linkedInId;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    public String getUserIdentifierId() {
        return userIdentifierId;
    }

    public boolean isExhibitor() {
        return isExhibitor;
    }

    /** Whether the user scans attendees' badges into sessions (the server's IsScanner). */
    public boolean isScanner() {
        return isScanner;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isProfileSetup() {
        return isProfileSetup;
    }

    public boolean isOAuthConnectedToFacebook() {
        return isOAuthConnectedToFacebook;
    }

    public void setOAuthConnectedToLinkedIn(boolean connected) {
        this.isOAuthConnectedToLinkedIn = connected;
    }

    public void setOAuthConnectedToTwitter(boolean connected) {
        this.isOAuthConnectedToTwitter = connected;
    }

    public boolean isAllowMessaging() {
        return allowMessaging;
    }

    public void setAllowMessaging(boolean allowMessaging) {
        this.allowMessaging = allowMessaging;
    }

    /** The ids of the user groups the user belongs to (never null). */
    public List<String> getUserGroups() {
        // When the field is null, each call returns a new list, so adding to it does not change
        // the user.
        return userGroups != null ? userGroups : new ArrayList<String>();
    }

    @Override
    public String toString() {
        // Contact details and the password token are left out of the printed text.
        return "User{" +
                "userId='" + getUserId() + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", title='" + title + '\'' +
                ", company='" + company + '\'' +
                '}';
    }
}
