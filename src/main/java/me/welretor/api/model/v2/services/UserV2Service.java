package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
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
public class UserV2Service extends BaseService {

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
        new ApiRequestBuilder<Boolean>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(LOGOUT_URL))
                .setBody(body.toString())
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    public void getCurrentUserSettings(NetworkRequestCallBack<CurrentUserSettings> callBack) {
        new ApiRequestBuilder<CurrentUserSettings>()
                .setMethod(Request.Method.GET)
                .setUrl(createApiV2Url(SETTINGS_URL))
                .setParser(this.<CurrentUserSettings>createParser(new TypeToken<ApiResponse<CurrentUserSettings>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    public void updateCurrentUserSettings(CurrentUserSettings settings, NetworkRequestCallBack<Boolean> callBack) {
        new ApiRequestBuilder<Boolean>()
                .setMethod(Request.Method.PUT)
                .setUrl(createApiV2Url(SETTINGS_URL))
                .setBody(getV2JsonSerializer().toJson(settings))
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /**
     * Saves the user's profile. Without includeAllowMessaging the private-messaging switch is left as the
     * server has it.
     */
    public void updateUser(User user, boolean includeAllowMessaging, NetworkRequestCallBack<User> callBack) {
        GsonBuilder builder = getV2JsonSerializerBuilder();
        if (!includeAllowMessaging) {
            builder.setExclusionStrategies(new UserPrivateMessagingExclusionStrategy());
        }
        new ApiRequestBuilder<User>()
                .setMethod(Request.Method.PUT)
                .setUrl(createApiV2Url(USER_URL, user.getId()))
                .setBody(builder.create().toJson(user, User.class))
                .setParser(this.<User>createFirstParser(USER_LIST_TYPE))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Changes only the given fields of the current user (e.g. {"FacebookUserId": ...}). */
    public void updateUser(HashMap<String, String> userDelta, NetworkRequestCallBack<User> callBack) {
        new ApiRequestBuilder<User>()
                .setMethod(Request.Method.PUT)
                .setUrl(createApiV2Url(CURRENT_USER_URL))
                .setBody(new Gson().toJson(userDelta))
                .setParser(this.<User>createFirstParser(USER_LIST_TYPE))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Sets the current user's interest groups (people matching). */
    public void updateUserGroups(List<String> groupIds, NetworkRequestCallBack<User> callBack) {
        JsonArray groups = new JsonArray();
        for (String groupId : groupIds) {
            groups.add(new JsonPrimitive(groupId));
        }
        JsonObject body = new JsonObject();
        body.add("UserGroups", groups);
        new ApiRequestBuilder<User>()
                .setMethod(Request.Method.PUT)
                .setUrl(createApiV2Url(CURRENT_USER_URL))
                .setBody(body.toString())
                .setParser(this.<User>createFirstParser(USER_LIST_TYPE))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Uploads a JPEG as the current user's profile photo. */
    public void uploadProfileImage(byte[] jpeg, NetworkRequestCallBack<Image> callBack) {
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
        new ApiRequestBuilder<Boolean>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(OAUTH_PARTNER_URL, partner.getValue()))
                .setBody(getV2JsonSerializer().toJson(token))
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    public void deleteUserOAuthToken(OAuthPartner partner, NetworkRequestCallBack<Boolean> callBack) {
        new ApiRequestBuilder<Boolean>()
                .setMethod(Request.Method.DELETE)
                .setUrl(createApiV2Url(OAUTH_PARTNER_URL, partner.getValue()))
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    // ---- other users

    public void getUserById(String userId, NetworkRequestCallBack<User> callBack) {
        new ApiRequestBuilder<User>()
                .setMethod(Request.Method.GET)
                .setUrl(createApiV2Url(USER_URL, userId))
                .setParser(this.<User>createFirstParser(USER_LIST_TYPE))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** The users whose name, company or email contains the text. */
    public void searchUsers(String query, NetworkRequestCallBack<List<User>> callBack) {
        getUsers(appendSearchQuery(createApiV2Url(USERS_URL), query), callBack);
    }

    /** The event's users changed since the last time they were cached (all of them the first time). */
    public void getUsersInApp(NetworkRequestCallBack<List<User>> callBack) {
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
        new ApiRequestBuilder<List<User>>()
                .setMethod(Request.Method.GET)
                .setUrl(url)
                .setParser(this.<List<User>>createParser(USER_LIST_TYPE))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    public void followUser(String userId, NetworkRequestCallBack<User> callBack) {
        new ApiRequestBuilder<User>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(FOLLOWERS_URL, userId))
                .setBody("{}")
                .setParser(this.<User>createFirstParser(USER_LIST_TYPE))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    public void unFollowUser(String userId, NetworkRequestCallBack<User> callBack) {
        new ApiRequestBuilder<User>()
                .setMethod(Request.Method.DELETE)
                .setUrl(createApiV2Url(FOLLOWERS_URL, userId))
                .setParser(this.<User>createFirstParser(USER_LIST_TYPE))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Sends the user a message (by email). */
    public void mailUser(String userId, String message, NetworkRequestCallBack<UserMessage> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Body", message);
        new ApiRequestBuilder<UserMessage>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(USER_MESSAGES_URL, userId))
                .setBody(body.toString())
                .setParser(this.<UserMessage>createFirstParser(new TypeToken<ApiResponse<List<UserMessage>>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Emails a session note to the user. */
    public void emailSessionNote(String userId, String note, NetworkRequestCallBack<Boolean> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Note", note);
        new ApiRequestBuilder<Boolean>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(EMAIL_NOTE_URL, userId))
                .setBody(body.toString())
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Mutes the user: true when the user is muted. */
    public void blockUser(String userId, NetworkRequestCallBack<Boolean> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Id", userId);
        new ApiRequestBuilder<Boolean>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(BLOCK_USER_URL, userId))
                .setBody(body.toString())
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    // ---- the user's actions on items

    public void createSatisfactionResponse(long satisfactionId, int rating, NetworkRequestCallBack<Boolean> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Rating", rating);
        new ApiRequestBuilder<Boolean>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(SATISFACTION_RESPONSES_URL, satisfactionId))
                .setBody(body.toString())
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Records an attendee's badge scanned at a session. */
    public void createSessionAttendance(String sessionId, String identifier, String scannedData, long createdAt,
                                        NetworkRequestCallBack<AttendeeScan> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Identifier", identifier);
        body.addProperty("ScannedData", scannedData);
        body.addProperty("Created", ISO8601.fromDate(new Date(createdAt)));
        new ApiRequestBuilder<AttendeeScan>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(ATTENDANCE_URL, sessionId))
                .setBody(body.toString())
                .setParser(this.<AttendeeScan>createFirstParser(new TypeToken<ApiResponse<List<AttendeeScan>>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Adds the item to the user's favourites (bookmarks) or removes it. */
    public void updateFavorite(String itemId, boolean isFavorite, NetworkRequestCallBack<ItemFavorite> callBack) {
        ApiRequestBuilder<ItemFavorite> builder = new ApiRequestBuilder<ItemFavorite>()
                .setMethod(isFavorite ? Request.Method.POST : Request.Method.DELETE)
                .setUrl(createApiV2Url(FAVORITES_URL, itemId))
                .setParser(this.<ItemFavorite>createFirstParser(new TypeToken<ApiResponse<List<ItemFavorite>>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack);
        if (isFavorite) {
            builder.setBody("{}");
        }
        builder.build().execute();
    }

    // ---- parsers

    /** Parses the envelope with a Value of the given type. */
    protected <T> BaseJsonParser<T> createParser(final Type apiResponseType) {
        return new BaseJsonParser<T>() {
            @Override
            public ApiResponse<T> parse(InputStream is) throws ResponseException {
                return parseJSONv2(is, apiResponseType);
            }
        };
    }

    /** Parses the envelope with a list Value and keeps its first element. */
    protected <T> BaseJsonParser<T> createFirstParser(final Type apiResponseListType) {
        return new BaseJsonParser<T>() {
            @Override
            public ApiResponse<T> parse(InputStream is) throws ResponseException {
                return parseJSONFirstV2(is, apiResponseListType);
            }
        };
    }
}
