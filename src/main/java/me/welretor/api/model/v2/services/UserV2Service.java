package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.AttendeeScan;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.Image;
import me.welretor.model.ItemFavorite;
import me.welretor.model.OAuthPartner;
import me.welretor.model.PasswordResponse;
import me.welretor.model.User;
import me.welretor.model.UserPrivateMessagingExclusionStrategy;
import me.welretor.util.ISO8601;

/**
 * The user calls of the event API: registration, the user's settings and profile, other users (lists,
 * search, matches, leaderboard), following, messages and notes to users, social partner tokens, muting, and
 * the user's own actions on items (favourites, attendance scans, satisfaction answers).
 */
public class UserV2Service extends BaseV2Service {

    protected static final String REGISTER_PASSWORD_URL = "users/password";
    protected static final String LOGOUT_URL = "users/me/logout";
    protected static final String SETTINGS_URL = "users/me/settings";
    protected static final String CURRENT_USER_URL = "users/me";
    protected static final String PROFILE_IMAGE_URL = "users/me/images";
    protected static final String OAUTH_PARTNER_URL = "users/me/oauth/%s";
    public static final String USERS_URL = "users";
    protected static final String USER_URL = "users/%s";
    protected static final String LEADERBOARD_URL = "users/leaderboard";
    protected static final String MATCHES_URL = "users/me/matches";
    protected static final String USER_GROUP_USERS_URL = "usergroups/%s/users";
    protected static final String FOLLOWERS_URL = "users/%s/followers";
    protected static final String USER_MESSAGES_URL = "users/%s/messages";
    protected static final String EMAIL_NOTE_URL = "users/%s/emailnote";
    protected static final String BLOCK_USER_URL = "users/%s/channelblocked";
    protected static final String SATISFACTION_RESPONSES_URL = "satisfaction/%s/responses";
    protected static final String ATTENDANCE_URL = "items/%s/attendance";
    protected static final String FAVORITES_URL = "items/%s/favorites";

    /**
     * Calls that return a single User parse the list envelope with this type and keep its first
     * element.
     */
    private static final Type USER_LIST_TYPE = new TypeToken<ApiResponse<List<User>>>() {
    }.getType();

    // ---- registration and the current user

    /**
     * Asks for a password for a new user of the email address (open registration). Error 1404: the user exists
     * (ask for the password), 1405: registration is closed. Needs no user, only the app's client credentials.
     */
    public void authenticateEmail(String email, NetworkRequestCallBack<PasswordResponse> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("EmailAddress", email);
        // No user is signed in yet, so this call is signed with the app's consumer credentials
        // only and accepts client credentials.
        new ApiRequestBuilder<PasswordResponse>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(REGISTER_PASSWORD_URL))
                .setBody(body.toString())
                .setSigningMethod(SigningMethod.CONSUMER_ONLY)
                .setIsClientCrendentialOk(true)
                .setParser(this.<PasswordResponse>createParser(new TypeToken<ApiResponse<PasswordResponse>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Legacy logout of this device (its push registration id). */
    public void logout(String deviceId, NetworkRequestCallBack<Boolean> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("DeviceId", deviceId);
        send(Request.Method.POST, createApiV2Url(LOGOUT_URL), body.toString(), createBooleanParser(), callBack);
    }

    public void getCurrentUserSettings(NetworkRequestCallBack<CurrentUserSettings> callBack) {
        send(Request.Method.GET, createApiV2Url(SETTINGS_URL), null,
                createParser(new TypeToken<ApiResponse<CurrentUserSettings>>() {
                }.getType()), callBack);
    }

    public void updateCurrentUserSettings(CurrentUserSettings settings, NetworkRequestCallBack<Boolean> callBack) {
        send(Request.Method.PUT, createApiV2Url(SETTINGS_URL), getV2JsonSerializer().toJson(settings), createBooleanParser(), callBack);
    }

    /**
     * Saves the user's profile. Without includeAllowMessaging the private-messaging switch is left as the
     * server has it.
     */
    public void updateUser(User user, boolean includeAllowMessaging, NetworkRequestCallBack<User> callBack) {
        // The exclusion strategy is added only when the messaging switch must not be sent.
        GsonBuilder builder = getV2JsonSerializerBuilder();
        if (!includeAllowMessaging) {
            builder.setExclusionStrategies(new UserPrivateMessagingExclusionStrategy());
        }
        // The path uses user.getId(), not users/me, unlike the delta and group updates below.
        send(Request.Method.PUT, createApiV2Url(USER_URL, user.getId()), builder.create().toJson(user, User.class),
                createFirstParser(USER_LIST_TYPE), callBack);
    }

    /** Changes only the given fields of the current user (e.g. {"FacebookUserId": ...}). */
    public void updateUser(HashMap<String, String> userDelta, NetworkRequestCallBack<User> callBack) {
        // This uses plain Gson, not the v2 serializer. Only the keys in the map are sent, so other
        // fields are not in the body.
        send(Request.Method.PUT, createApiV2Url(CURRENT_USER_URL), new Gson().toJson(userDelta), createFirstParser(USER_LIST_TYPE),
                callBack);
    }

    /** Sets the current user's interest groups (people matching). */
    public void updateUserGroups(List<String> groupIds, NetworkRequestCallBack<User> callBack) {
        // Each id is sent as a JSON string. An empty list sends "UserGroups": [].
        JsonArray groups = new JsonArray();
        for (String groupId : groupIds) {
            groups.add(new JsonPrimitive(groupId));
        }
        JsonObject body = new JsonObject();
        body.add("UserGroups", groups);
        send(Request.Method.PUT, createApiV2Url(CURRENT_USER_URL), body.toString(), createFirstParser(USER_LIST_TYPE), callBack);
    }

    /** Uploads a JPEG as the current user's profile photo. */
    public void uploadProfileImage(byte[] jpeg, NetworkRequestCallBack<Image> callBack) {
        // The body is the raw JPEG bytes with a JPEG content type, not JSON, so send() is not
        // used.
        new ApiRequestBuilder<Image>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(PROFILE_IMAGE_URL))
                .setBody(jpeg)
                .setContentType(ApiRequestBuilder.CONTENT_TYPE_JPEG)
                .setParser(createImageParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Connects the current user to a social partner with the partner's token. */
    public void updateUserOAuthToken(OAuthPartner partner, OAuthTokenRequest token, NetworkRequestCallBack<Boolean> callBack) {
        // The partner's getValue() fills the %s of the path.
        send(Request.Method.POST, createApiV2Url(OAUTH_PARTNER_URL, partner.getValue()), getV2JsonSerializer().toJson(token),
                createBooleanParser(), callBack);
    }

    public void deleteUserOAuthToken(OAuthPartner partner, NetworkRequestCallBack<Boolean> callBack) {
        send(Request.Method.DELETE, createApiV2Url(OAUTH_PARTNER_URL, partner.getValue()), null, createBooleanParser(), callBack);
    }

    // ---- other users

    public void getUserById(String userId, NetworkRequestCallBack<User> callBack) {
        send(Request.Method.GET, createApiV2Url(USER_URL, userId), null, createFirstParser(USER_LIST_TYPE), callBack);
    }

    /** The users whose name, company or email contains the text. */
    public void searchUsers(String query, NetworkRequestCallBack<List<User>> callBack) {
        // The text is added to the users URL by appendSearchQuery.
        getUsers(appendSearchQuery(createApiV2Url(USERS_URL), query), callBack);
    }

    /** The event's users changed since the last time they were cached (all of them the first time). */
    public void getUsersInApp(NetworkRequestCallBack<List<User>> callBack) {
        // USERS_URL is both the path and the second argument of appendModifiedSince.
        getUsers(appendModifiedSince(createApiV2Url(USERS_URL), USERS_URL), callBack);
    }

    /** The users by rank (with points and score). */
    public void getLeaderboard(NetworkRequestCallBack<List<User>> callBack) {
        getUsers(createApiV2Url(LEADERBOARD_URL), callBack);
    }

    /** The users who share an interest group with the current user. */
    public void getUserMatches(NetworkRequestCallBack<List<User>> callBack) {
        getUsers(createApiV2Url(MATCHES_URL), callBack);
    }

    public void getUsersInUserGroup(String groupId, NetworkRequestCallBack<List<User>> callBack) {
        getUsers(createApiV2Url(USER_GROUP_USERS_URL, groupId), callBack);
    }

    private void getUsers(String url, NetworkRequestCallBack<List<User>> callBack) {
        // Every list of users is parsed whole here, not first-element.
        send(Request.Method.GET, url, null, createParser(USER_LIST_TYPE), callBack);
    }

    public void followUser(String userId, NetworkRequestCallBack<User> callBack) {
        // Following posts an empty JSON object as its body. Unfollowing below is a DELETE with no
        // body.
        send(Request.Method.POST, createApiV2Url(FOLLOWERS_URL, userId), "{}", createFirstParser(USER_LIST_TYPE), callBack);
    }

    public void unFollowUser(String userId, NetworkRequestCallBack<User> callBack) {
        send(Request.Method.DELETE, createApiV2Url(FOLLOWERS_URL, userId), null, createFirstParser(USER_LIST_TYPE), callBack);
    }

    /** Sends the user a message (by email). */
    public void mailUser(String userId, String message, NetworkRequestCallBack<UserMessage> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Body", message);
        send(Request.Method.POST, createApiV2Url(USER_MESSAGES_URL, userId), body.toString(),
                createFirstParser(new TypeToken<ApiResponse<List<UserMessage>>>() {
                }.getType()), callBack);
    }

    /** Emails a session note to the user. */
    public void emailSessionNote(String userId, String note, NetworkRequestCallBack<Boolean> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Note", note);
        send(Request.Method.POST, createApiV2Url(EMAIL_NOTE_URL, userId), body.toString(), createBooleanParser(), callBack);
    }

    /** Mutes the user: true when the user is muted. */
    public void blockUser(String userId, NetworkRequestCallBack<Boolean> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Id", userId);
        // The user's id goes both in the path and in the body's Id.
        send(Request.Method.POST, createApiV2Url(BLOCK_USER_URL, userId), body.toString(), createBooleanParser(), callBack);
    }

    // ---- the user's actions on items

    public void createSatisfactionResponse(long satisfactionId, int rating, NetworkRequestCallBack<Boolean> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Rating", rating);
        // The long satisfactionId is formatted into the %s of the path.
        send(Request.Method.POST, createApiV2Url(SATISFACTION_RESPONSES_URL, satisfactionId), body.toString(), createBooleanParser(),
                callBack);
    }

    /** Records an attendee's badge scanned at a session. */
    public void createSessionAttendance(String sessionId, String identifier, String scannedData, long createdAt,
                                        NetworkRequestCallBack<AttendeeScan> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Identifier", identifier);
        body.addProperty("ScannedData", scannedData);
        // createdAt is in milliseconds since the epoch. It is sent as the time of the scan, not
        // the time of sending.
        body.addProperty("Created", ISO8601.fromDate(new Date(createdAt)));
        send(Request.Method.POST, createApiV2Url(ATTENDANCE_URL, sessionId), body.toString(),
                createFirstParser(new TypeToken<ApiResponse<List<AttendeeScan>>>() {
                }.getType()), callBack);
    }

    /** Adds the item to the user's favourites (bookmarks) or removes it. */
    public void updateFavorite(String itemId, boolean isFavorite, NetworkRequestCallBack<ItemFavorite> callBack) {
        // Adding is a POST with an empty JSON object. Removing is a DELETE with no body. Both
        // parse the first ItemFavorite of the list.
        send(isFavorite ? Request.Method.POST : Request.Method.DELETE, createApiV2Url(FAVORITES_URL, itemId), isFavorite ? "{}" : null,
                createFirstParser(new TypeToken<ApiResponse<List<ItemFavorite>>>() {
                }.getType()), callBack);
    }
}
