/*
 * Gives the screens one static entry point to the event servers, building a JsonServiceProvider
 * from the assets properties on first use and passing each call to the matching service. Calls
 * without a ResultReceiver pass the caller's callback through untouched. Calls with a receiver, or
 * with caching and no caller, wrap it in an EventDataNetworkRequestCallBack whose cacheResult
 * queues a task on the shared CacheManager. That task writes through a DAO, a content-provider
 * batch or the squidb database, then notifies the affected URIs. The provider and the cache
 * manager are built lazily under the ServerApi class lock, and the users, booths and leads calls
 * also store the newest update time they saw as the sync time for that API.
 */
package me.welretor.api;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.base.SupplementalApiResponse;
import me.welretor.api.impl.json.JsonServiceProvider;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.model.v2.responses.ShowupSupplementResponse;
import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.api.model.v2.services.BoothV2Service;
import me.welretor.api.model.v2.services.UserV2Service;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.ResetPasswordISResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserListCacheCallable;
import me.welretor.cache.service.BaseCacheCallable;
import me.welretor.cache.service.CacheCallable;
import me.welretor.cache.service.CacheManager;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.dao.DataDumpDAO;
import me.welretor.db.dao.EventCache;
import me.welretor.db.dao.ExhibitorDataDumpDAO;
import me.welretor.db.dao.ItemDAO;
import me.welretor.db.dao.UserDAO;
import me.welretor.db.dao.UserDumpDAO;
import me.welretor.db.spec.Product;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.PhotoFeedTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.model.Admin;
import me.welretor.model.AttendeeScan;
import me.welretor.model.BaseModel;
import me.welretor.model.Booth;
import me.welretor.model.CheckinComment;
import me.welretor.model.Collateral;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.DataDump;
import me.welretor.model.ExhibitorDataDump;
import me.welretor.model.GlobalUser;
import me.welretor.model.Hashtag;
import me.welretor.model.Image;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;
import me.welretor.model.ItemMessage;
import me.welretor.model.ItemRating;
import me.welretor.model.Lead;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.MeetingModel;
import me.welretor.model.Mention;
import me.welretor.model.OAuthPartner;
import me.welretor.model.PasswordResponse;
import me.welretor.model.PhotoFeed;
import me.welretor.model.Poll;
import me.welretor.model.ProductExhib;
import me.welretor.model.Showup;
import me.welretor.model.TargetedOffer;
import me.welretor.model.User;
import me.welretor.model.UserDump;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * The app's one door to its servers. Every method hands the call to the service that makes it (the services of
 * the {@link ServiceProvider}, built here on first use from the assets properties file).
 * <p>
 * Calls given a {@link ResultReceiver} cache what they get through the DAOs (or as provider batches) and report
 * to the receiver as {@link EventDataNetworkRequestCallBack} does: 1 running, 2 error (with
 * {@link EventDataNetworkRequestCallBack#ERROR_CODE} and the message as {@link android.content.Intent#EXTRA_TEXT}),
 * 3 done; the activity feeds also say 4 when there is more to page through, or 3 with
 * {@link EventDataNetworkRequestCallBack#PAGE_END} when there is not. The screens then read the database.
 */
public final class ServerApi {

    private static final String TAG = LogUtils.getTag(ServerApi.class);

    /** Activity groups per feed page (the count the feed calls ask for). */
    private static final int ACTIVITY_FEED_PAGE_SIZE = 20;

    /** The group under which the people-matching results are cached (CUsersListFragment filters by it). */
    private static final String YOUR_MATCHES_GROUP_ID = "Your Matches";

    /**
     * Set only by getProvider, under the class lock; stays null when the properties cannot be
     * read, so a later call tries to load them again.
     */
    private static ServiceProvider sProvider;
    /**
     * One cache manager per process, made on the first caching task; every caching callback here
     * queues its work on it.
     */
    private static CacheManager sCacheManager;

    /**
     * Only static members; no instance is ever made.
     */
    private ServerApi() {
    }

    // ---- set-up

    /**
     * The services, with the request executor that holds the user's credentials; made on first use from the
     * assets properties file the application's modules read ({@link WelreTorApplication#API_PROPERTIES}).
     * Null only when the settings cannot be read.
     */
    public static synchronized ServiceProvider getProvider() {
        // getProvider is static synchronized, so two threads reaching this check together build
        // only one provider; cacheManager shares the same class lock.
        if (sProvider == null) {
            ServiceInfo serviceInfo = loadServiceInfo();
            if (serviceInfo != null) {
                // The RequestExecutor starts with no user credentials; until setCredentials is
                // called on it, its OAuth signing uses only the bundle id and secret.
                sProvider = new JsonServiceProvider(new RequestExecutor(), serviceInfo);
            }
        }
        // Null when loadServiceInfo failed; callers below dereference it straight away.
        return sProvider;
    }

    /**
     * Reads the API properties from the app's assets and turns them into a ServiceInfo through
     * ServiceFactory; an IOException is logged and gives null, while anything else ServiceFactory
     * throws reaches the caller.
     */
    private static ServiceInfo loadServiceInfo() {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = WelreTorApplication.getInstance().getAssets().open(WelreTorApplication.API_PROPERTIES);
            properties.load(in);
            // The return value is computed before the finally block runs, so the stream is closed
            // only after the properties have been read.
            return new ServiceFactory(properties).getServiceInfo();
        } catch (IOException e) {
            DDLog.e(TAG, "Cannot read " + WelreTorApplication.API_PROPERTIES, e);
            // Returning null leaves sProvider unset in getProvider.
            return null;
        } finally {
            // in is still null when open itself threw, so there is nothing to close.
            if (in != null) {
                try {
                    // A failed close is ignored; the properties are already loaded, or the failure
                    // has already been logged.
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * Static synchronized on the same class monitor as getProvider, so the first caching tasks
     * from several threads share one manager.
     */
    private static synchronized CacheManager cacheManager() {
        if (sCacheManager == null) {
            // Built from the application instance, the one context a static holder can reach.
            sCacheManager = new CacheManager(WelreTorApplication.getInstance());
        }
        return sCacheManager;
    }

    // ---- URLs for web views (no request)

    public static String appendAppId(String url) {
        // Only builds a string for a WebView; the provider decides how the app id is added.
        return getProvider().appendAppId(url);
    }

    public static String signWithOauth(String url) {
        // Builds a signed URL string without sending anything; the provider does the signing.
        return getProvider().signWithOauth(url);
    }

    public static String createJavaScriptUrl(String javascriptUrl) {
        return getProvider().createJavaScriptUrl(javascriptUrl);
    }

    /**
     * The signed variant of createJavaScriptUrl, for the JavaScript SDK URL.
     */
    public static String createSignedJavaScriptSDKUrl(String javascriptUrl) {
        return getProvider().createSignedJavaScriptSDKUrl(javascriptUrl);
    }

    // ---- sign-in (identity server)

    public static void authenticateIdentity(String username, String password, IdentityRequestCallback<IdentityCredential> callback) {
        // Identity-server calls report to an IdentityRequestCallback, not a
        // NetworkRequestCallBack; nothing here is cached, so the callback gets the raw result.
        getProvider().getAdminV2Service().authenticateIdentity(username, password, callback);
    }

    public static void authenticateIdentityCode(String code, String redirectUri, IdentityRequestCallback<IdentityCredential> callback) {
        getProvider().getAdminV2Service().authenticateIdentityCode(code, redirectUri, callback);
    }

    public static void authenticateMagicLinkCode(String code, String clientIdentifier, IdentityRequestCallback<IdentityCredential> callback) {
        getProvider().getAdminV2Service().authenticateMagicLinkCode(code, clientIdentifier, callback);
    }

    public static void requestMagicLinkEmail(String email, String clientIdentifier, String platform, IdentityRequestCallback<String> callback) {
        getProvider().getAdminV2Service().requestMagicLinkEmail(email, clientIdentifier, platform, callback);
    }

    public static void resetPasswordIdentity(String username, IdentityRequestCallback<ResetPasswordISResponse> callback) {
        getProvider().getAdminV2Service().resetPasswordIdentity(username, callback);
    }

    public static void logoutIS(IdentityRequestCallback<String> callback) {
        // Signs out of the identity server only; logout below is the event API's own sign-out.
        getProvider().getAdminV2Service().logoutIS(callback);
    }

    // ---- sign-in and account (event API)

    public static void authenticateEmail(String email, NetworkRequestCallBack<PasswordResponse> callBack) {
        // The event-API sign-in calls are split across two services: authenticateEmail goes
        // through the user service, authenticateV2 through the admin service.
        getProvider().getUserV2Service().authenticateEmail(email, callBack);
    }

    public static void authenticateV2(String email, String password, String installId, NetworkRequestCallBack<List<GlobalUser>> callBack) {
        // installId goes to the server together with the credentials; the answer lists every
        // global user that matches.
        getProvider().getAdminV2Service().authenticateV2(email, password, installId, callBack);
    }

    public static void resetPasswordV2(String username, NetworkRequestCallBack<Boolean> callBack) {
        getProvider().getAdminV2Service().resetPasswordV2(username, callBack);
    }

    public static void getGlobalUser(NetworkRequestCallBack<GlobalUser> callBack) {
        getProvider().getAdminV2Service().getGlobalUser(callBack);
    }

    /** The events the signed-in global user may choose (the event picker). */
    public static void getEvents(NetworkRequestCallBack<List<Admin>> callBack) {
        getProvider().getAdminV2Service().getEvents(callBack);
    }

    public static void linkUser(String eventId, NetworkRequestCallBack<List<User>> callBack) {
        // Ties the signed-in global user to the chosen event; the answer is the event's users for
        // that link.
        getProvider().getAdminV2Service().linkUser(eventId, callBack);
    }

    public static void logout(String deviceId, NetworkRequestCallBack<Boolean> callBack) {
        // deviceId goes to the user service with the sign-out request.
        getProvider().getUserV2Service().logout(deviceId, callBack);
    }

    public static void getAppConfigV2(String eventId, NetworkRequestCallBack<List<Admin>> callBack) {
        // Named getAppConfigV2 here, while the admin service method is getAppConfig.
        getProvider().getAdminV2Service().getAppConfig(eventId, callBack);
    }

    public static void getCurrentUserSettings(NetworkRequestCallBack<CurrentUserSettings> callBack) {
        getProvider().getUserV2Service().getCurrentUserSettings(callBack);
    }

    public static void updateCurrentUserSettings(CurrentUserSettings settings, NetworkRequestCallBack<Boolean> callBack) {
        // Sends the whole settings object; the Boolean in the callback carries the server's
        // answer.
        getProvider().getUserV2Service().updateCurrentUserSettings(settings, callBack);
    }

    // ---- data dumps

    /** The event's content, cached by {@link DataDumpDAO}. */
    public static void getDataDump(ResultReceiver receiver) {
        // The type witness fixes T, which neither of cacheOne's arguments carries; the value the
        // admin service returns is handed to DataDumpDAO.
        getProvider().getAdminV2Service().getDataDump(ServerApi.<DataDump>cacheOne(receiver, new DataDumpDAO()));
    }

    /** The user's own data, cached by {@link UserDumpDAO}. */
    public static void getUserDump(String userId, ResultReceiver receiver) {
        // userId selects whose dump is fetched; the result is cached by UserDumpDAO like the event
        // dump above.
        getProvider().getAdminV2Service().getUserDump(userId, ServerApi.<UserDump>cacheOne(receiver, new UserDumpDAO()));
    }

    /** The user's meetings from the exhibitor API, cached by {@link ExhibitorDataDumpDAO}. */
    public static void getExhibitorDataDump() {
        // With a null receiver no status is reported; the meetings only land in the cache for
        // screens that read it.
        getProvider().getAdminV2Service().getExhibitorDataDump(ServerApi.<ExhibitorDataDump>cacheOne(null, new ExhibitorDataDumpDAO()));
    }

    /** The event's users changed since they were last cached (see UsersInAppFetcher). */
    public static void getUsersInApp(ResultReceiver receiver) {
        // A custom callback instead of cacheUsers, because after caching it must also move the
        // users' sync time forward.
        getProvider().getUserV2Service().getUsersInApp(new EventDataNetworkRequestCallBack<List<User>>(receiver) {
            @Override
            protected void cacheResult(ApiResponse<List<User>> response) {
                // Final so the caching task below can read the list from the cache thread.
                final List<User> users = response.getValue();
                // Type.List with no group argument, unlike cacheUsers, which also passes the group
                // id.
                cacheManager().addTask(new UserListCacheCallable<Void>(new UserDAO(), users, UserListCacheCallable.Type.List) {
                    @Override
                    protected Void cacheData() throws Exception {
                        // The users are written first; if that throws, the sync time below is not
                        // advanced and the next call fetches the same changes again.
                        super.cacheData();
                        // Only the newest update counts: users updated at t=5, t=9 and one with no
                        // date give t=9; an empty or null list gives null and leaves the sync time
                        // alone.
                        Date newest = newestUpdate(users);
                        if (newest != null) {
                            // Stored under the users URL, the same key UserV2Service uses for the
                            // users call, so later fetches ask only for changes after this time.
                            StateManager.setAPISyncTime(WelreTorApplication.getInstance(), UserV2Service.USERS_URL, newest);
                        }
                        // Marks the users-in-app timer only after a successful cache write.
                        ApiTimer.mark(ApiTimer.TimedApi.USERS_IN_APP);
                        return null;
                    }
                }, this);
            }
        });
    }

    // ---- users

    public static void getUserById(String userId, NetworkRequestCallBack<User> callBack) {
        // Plain overload: the user goes to the caller's callback and is not cached.
        getProvider().getUserV2Service().getUserById(userId, callBack);
    }

    /** Fetches the user and caches it (error 1106: the user was deleted). */
    public static void getUserById(String userId, ResultReceiver receiver) {
        // Same request as the overload above, but the user is cached through UserDAO and progress
        // goes to the receiver.
        getProvider().getUserV2Service().getUserById(userId, ServerApi.<User>cacheOne(receiver, new UserDAO()));
    }

    public static void searchUsersByName(String query, ResultReceiver receiver) {
        // A null group id caches the search hits under the All group.
        getProvider().getUserV2Service().searchUsers(query, cacheUsers(receiver, null));
    }

    public static void getLeaderboard() {
        // No receiver: the leaderboard users are cached under the All group with no progress
        // reports.
        getProvider().getUserV2Service().getLeaderboard(cacheUsers(null, null));
    }

    public static void getUserMatches() {
        // Matches are cached under the fixed group name so the list screen can filter them from
        // the other users.
        getProvider().getUserV2Service().getUserMatches(cacheUsers(null, YOUR_MATCHES_GROUP_ID));
    }

    public static void getUsersInUserGroup(String groupId) {
        // The user group id is also the cache group, so each group's members can be read back
        // separately.
        getProvider().getUserV2Service().getUsersInUserGroup(groupId, cacheUsers(null, groupId));
    }

    public static void updateUser(User user, boolean includeAllowMessaging, NetworkRequestCallBack<User> callBack) {
        getProvider().getUserV2Service().updateUser(user, includeAllowMessaging, callBack);
    }

    public static void updateUser(HashMap<String, String> userDelta, NetworkRequestCallBack<User> callBack) {
        // Sends only the changed fields, as field-name to value pairs.
        getProvider().getUserV2Service().updateUser(userDelta, callBack);
    }

    /** Saves the current user's interest groups (people matching). */
    public static void createUserGroup(List<String> groupIds, NetworkRequestCallBack<User> callBack) {
        // Forwards to the user service's updateUserGroups with the whole list of group ids.
        getProvider().getUserV2Service().updateUserGroups(groupIds, callBack);
    }

    public static void uploadProfileImage(byte[] jpeg, NetworkRequestCallBack<Image> callBack) {
        // jpeg holds the encoded image bytes; the callback gets the uploaded Image.
        getProvider().getUserV2Service().uploadProfileImage(jpeg, callBack);
    }

    public static void updateUserOAuthToken(OAuthPartner partner, OAuthTokenRequest token, NetworkRequestCallBack<Boolean> callBack) {
        // partner picks which external service the token belongs to; deleteUserOAuthToken below
        // removes it again.
        getProvider().getUserV2Service().updateUserOAuthToken(partner, token, callBack);
    }

    public static void deleteUserOAuthToken(OAuthPartner partner, NetworkRequestCallBack<Boolean> callBack) {
        getProvider().getUserV2Service().deleteUserOAuthToken(partner, callBack);
    }

    public static void followUser(String userId, NetworkRequestCallBack<User> callBack) {
        getProvider().getUserV2Service().followUser(userId, callBack);
    }

    public static void unFollowUser(String userId, NetworkRequestCallBack<User> callBack) {
        getProvider().getUserV2Service().unFollowUser(userId, callBack);
    }

    public static void mailUser(String userId, String message, NetworkRequestCallBack<UserMessage> callBack) {
        getProvider().getUserV2Service().mailUser(userId, message, callBack);
    }

    public static void emailSessionNote(String userId, String note, NetworkRequestCallBack<Boolean> callBack) {
        getProvider().getUserV2Service().emailSessionNote(userId, note, callBack);
    }

    /** Mutes the user (the Value says whether it worked). */
    public static void blockUser(String userId, NetworkRequestCallBack<Boolean> callBack) {
        getProvider().getUserV2Service().blockUser(userId, callBack);
    }

    public static void createSatisfactionResponse(long satisfactionId, int rating, NetworkRequestCallBack<Boolean> callBack) {
        getProvider().getUserV2Service().createSatisfactionResponse(satisfactionId, rating, callBack);
    }

    public static void createSessionAttendance(String sessionId, String identifier, String scannedData, long createdAt,
                                               NetworkRequestCallBack<AttendeeScan> callBack) {
        // createdAt is passed along as given; the scan result comes back as an AttendeeScan.
        getProvider().getUserV2Service().createSessionAttendance(sessionId, identifier, scannedData, createdAt, callBack);
    }

    /** Adds the item to the user's favourites, or removes it (see action.Bookmarker). */
    public static void updateFavorite(String itemId, boolean isFavorite, NetworkRequestCallBack<ItemFavorite> callBack) {
        // isFavorite true adds the favourite, false removes it.
        getProvider().getUserV2Service().updateFavorite(itemId, isFavorite, callBack);
    }

    // ---- activity feed

    /**
     * The event's activity feed: the newest page (modifiedBefore null, which replaces the cached feed) or the
     * page older than modifiedBefore. isUserSync: the user asked for it, so paging is reported.
     */
    public static void getActivityFeedGroups(Date modifiedBefore, ResultReceiver receiver, boolean isUserSync) {
        // The event's own feed has no grouping id; paging is reported only when isUserSync is
        // true.
        getProvider().getActivityFeedV2Service().getActivityGroups(modifiedBefore,
                feedCallBack(receiver, modifiedBefore, null, isUserSync));
    }

    public static void getActivityFeedForHashTag(Date modifiedBefore, String hashTag, ResultReceiver receiver) {
        // Hashtag, user and item feeds always report paging, so their screens always learn whether
        // to load another page.
        getProvider().getActivityFeedV2Service().getActivitiesForHashtag(hashTag, modifiedBefore,
                feedCallBack(receiver, modifiedBefore, hashTag, true));
    }

    public static void getActivityFeedForUser(Date modifiedBefore, String userId, ResultReceiver receiver) {
        getProvider().getActivityFeedV2Service().getActivitiesForUser(userId, modifiedBefore,
                feedCallBack(receiver, modifiedBefore, userId, true));
    }

    /** The item's feed; the answer also holds the item's showups, which are cached too. */
    public static void getActivityFeedForItem(Date modifiedBefore, String itemId, ResultReceiver receiver) {
        // The item id is the grouping id; feedCallBack also caches the showups carried in the
        // answer's supplement.
        getProvider().getActivityFeedV2Service().getActivitiesForItem(itemId, modifiedBefore,
                feedCallBack(receiver, modifiedBefore, itemId, true));
    }

    /** One activity (a post with its comments and likes). */
    public static void getActivityFeedItem(String activityId, ResultReceiver receiver) {
        // Uses its own callback because the parsed value can be a single activity or a group.
        getProvider().getActivityFeedV2Service().getActivity(activityId, new EventDataNetworkRequestCallBack<ActivityFeedGroup>(receiver) {
            @Override
            protected void cacheResult(ApiResponse<ActivityFeedGroup> response) {
                // the service's parser gives the activity itself, whatever the callback's type says
                final Object value = ((ApiResponse<?>) response).getValue();
                // Both activity and group URIs are notified, since either kind of value may have
                // been written.
                cacheManager().addTask(new BatchCacheCallable(ActivityTable.CONTENT_URI, ActivityGroupTable.CONTENT_URI) {
                    @Override
                    protected List<ContentProviderOperation> createBatch() throws IOException {
                        RemoteContentHandler handler = new RemoteContentHandler();
                        if (value instanceof ActivityFeedItem) {
                            // A single activity becomes its own operations.
                            return handler.parseActivityFeedItem((ActivityFeedItem) value);
                        } else if (value instanceof ActivityFeedGroup) {
                            ActivityFeedGroup group = (ActivityFeedGroup) value;
                            // A group is parsed as its activities under the group's id.
                            return handler.parseActivityFeed(group.getActivities(), group.getActivityGroupId());
                        }
                        // Any other value, or null, gives no batch, so BatchCacheCallable writes
                        // and notifies nothing.
                        return null;
                    }
                }, this);
            }
        });
    }

    public static void checkin(CheckinPost post, NetworkRequestCallBack<ActivityFeedItem> callBack) {
        // Activity-feed writes are not cached here; the caller's callback gets the server's answer
        // and acts on it.
        getProvider().getActivityFeedV2Service().createCheckin(post, callBack);
    }

    public static void deleteCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> callBack) {
        getProvider().getActivityFeedV2Service().deleteCheckin(activityId, callBack);
    }

    public static void flagCheckin(String activityId, NetworkRequestCallBack<Boolean> callBack) {
        getProvider().getActivityFeedV2Service().flagCheckin(activityId, callBack);
    }

    public static void uploadImage(String activityId, byte[] jpeg, NetworkRequestCallBack<Image> callBack) {
        // Attaches the jpeg bytes to the given activity.
        getProvider().getActivityFeedV2Service().uploadImage(activityId, jpeg, callBack);
    }

    public static void createLike(String activityId, NetworkRequestCallBack<LikeCheckIn> callBack) {
        getProvider().getActivityFeedV2Service().createLike(activityId, callBack);
    }

    public static void deleteLike(String activityId, NetworkRequestCallBack<Void> callBack) {
        // Void callback: only success or failure matters.
        getProvider().getActivityFeedV2Service().deleteLike(activityId, callBack);
    }

    public static void createComment(String activityId, CheckinComment comment, NetworkRequestCallBack<CheckinComment> callBack) {
        getProvider().getActivityFeedV2Service().createComment(activityId, comment, callBack);
    }

    public static void deleteComment(String activityId, String commentId, NetworkRequestCallBack<Void> callBack) {
        getProvider().getActivityFeedV2Service().deleteComment(activityId, commentId, callBack);
    }

    /** A page of the photo feed. */
    public static void getPhotoFeedImages(int page, ResultReceiver receiver) {
        // page selects which page of the photo feed is fetched; each photo supplies its own
        // provider operations through cacheModels.
        getProvider().getActivityFeedV2Service().getPhotoFeedImages(page,
                ServerApi.<PhotoFeed>cacheModels(receiver, PhotoFeedTable.CONTENT_URI));
    }

    public static void getMentions(String filter, NetworkRequestCallBack<List<Mention>> callBack) {
        // The filter narrows the mention search; the results go straight to the callback,
        // uncached.
        getProvider().getMetadataTagsV2Service().searchMentions(filter, callBack);
    }

    public static void getHashtags(String filter, NetworkRequestCallBack<List<Hashtag>> callBack) {
        getProvider().getMetadataTagsV2Service().searchHashtags(filter, callBack);
    }

    // ---- items

    /** Fetches the item and caches it. */
    public static void getItemById(String itemId, ResultReceiver receiver) {
        // Cached through ItemDAO, like getUserById above; the type witness fixes T for cacheOne.
        getProvider().getItemsV2Service().getItemById(itemId, ServerApi.<Item>cacheOne(receiver, new ItemDAO()));
    }

    /** The item's ratings, which replace the cached ones. */
    public static void getItemRatings(String itemId, ResultReceiver receiver) {
        getProvider().getItemsV2Service().getRatingsForItem(itemId, new EventDataNetworkRequestCallBack<List<ItemRating>>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<List<ItemRating>> response) {
                // Only the ratings table is notified after the batch is applied.
                cacheManager().addTask(new BatchCacheCallable(ItemRatingsTable.CONTENT_URI) {
                    @Override
                    protected List<ContentProviderOperation> createBatch() throws IOException {
                        // RemoteContentHandler turns the rating list into the provider operations
                        // that are applied as one batch.
                        return new RemoteContentHandler().parseItemRatings(response.getValue());
                    }
                }, this);
            }
        });
    }

    public static void createItemRating(String itemId, int rating, String comments, String activityId, NetworkRequestCallBack<ItemRating> callBack) {
        // activityId is sent with the rating, along with the score and the comments.
        getProvider().getItemsV2Service().createRating(itemId, rating, comments, activityId, callBack);
    }

    public static void createShowup(String itemId, NetworkRequestCallBack<Showup> callBack) {
        getProvider().getItemsV2Service().createShowup(itemId, callBack);
    }

    public static void createSoftShowup(String itemId) {
        // No callback: the request is sent and its result is not reported to anyone.
        getProvider().getItemsV2Service().createSoftShowup(itemId);
    }

    public static void sendMessage(String itemId, String body, NetworkRequestCallBack<ItemMessage> callBack) {
        getProvider().getItemsV2Service().sendMessage(itemId, body, callBack);
    }

    /** The exhibitor's booth staff, cached as users. */
    public static void getBoothStaffByItemId(String itemId, ResultReceiver receiver) {
        // Booth staff are cached as ordinary users in the All group.
        getProvider().getItemsV2Service().getBoothStaffByItemId(itemId, cacheUsers(receiver, null));
    }

    public static void getPollsByItemId(String itemId, ResultReceiver receiver) {
        // Polls come from the poll service and are cached as one provider batch.
        getProvider().getPollService().getPollsByItemId(itemId, ServerApi.<Poll>cacheModels(receiver, PollTable.CONTENT_URI));
    }

    /** The booths of the map changed since the last sync, cached for the map screens. */
    public static void getBooths() {
        // A null receiver: booths are fetched and cached with no progress reports.
        getProvider().getBoothV2Service().getBooths(new EventDataNetworkRequestCallBack<List<Booth>>(null) {
            @Override
            protected void cacheResult(final ApiResponse<List<Booth>> response) {
                cacheManager().addTask(new BatchCacheCallable(BoothTable.CONTENT_URI) {
                    @Override
                    protected List<ContentProviderOperation> createBatch() {
                        // Each booth supplies its own provider operations; all of them are applied
                        // in one batch.
                        List<ContentProviderOperation> batch = new ArrayList<>();
                        // nonNull turns a missing list into an empty one, so a null answer gives
                        // an empty batch.
                        for (Booth booth : nonNull(response.getValue())) {
                            batch.addAll(booth.getContentProviderOperation());
                        }
                        // newestUpdate accepts null itself, so the raw value is passed here.
                        Date newest = newestUpdate(response.getValue());
                        if (newest != null) {
                            // The sync time is stored while the batch is built, before
                            // BatchCacheCallable applies it.
                            StateManager.setAPISyncTime(WelreTorApplication.getInstance(), BoothV2Service.BOOTHS_URL, newest);
                        }
                        return batch;
                    }
                }, this);
            }
        });
    }

    // ---- leads

    /** The user's leads changed since the last sync. */
    public static void getLeads(ResultReceiver receiver) {
        getProvider().getLeadBaseService().getAllLeads(new EventDataNetworkRequestCallBack<List<Lead>>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<List<Lead>> response) {
                cacheManager().addTask(new BatchCacheCallable(LeadsTable.CONTENT_URI) {
                    @Override
                    protected List<ContentProviderOperation> createBatch() throws IOException {
                        List<Lead> leads = response.getValue();
                        // No list means no batch and no sync-time change.
                        if (leads == null) {
                            return null;
                        }
                        // The newest lead update becomes the leads' sync time; leads without an
                        // update date are skipped when finding it.
                        Date newest = newestUpdate(leads);
                        if (newest != null) {
                            StateManager.setAPISyncTime(WelreTorApplication.getInstance(), LeadBaseService.LEADS_URL, newest);
                        }
                        return new RemoteContentHandler().parseLeads(leads);
                    }
                }, this);
            }
        });
    }

    public static void createLead(Lead lead, NetworkRequestCallBack<List<Lead>> callBack) {
        // The lead write calls return a list of leads to the caller and cache nothing here.
        getProvider().getLeadBaseService().createLead(lead, callBack);
    }

    public static void updateLead(Lead lead, NetworkRequestCallBack<List<Lead>> callBack) {
        getProvider().getLeadBaseService().updateLead(lead, callBack);
    }

    public static void sendInformationRequest(String itemId, String note, NetworkRequestCallBack<List<Lead>> callBack) {
        // Sends the note as an information request about the item; the answer arrives as leads.
        getProvider().getLeadBaseService().sendInformationRequest(itemId, note, callBack);
    }

    // ---- exhibitor API

    /** The exhibitor's collateral; it replaces what is cached for the item. */
    public static void getCollateralByItemId(final String itemId, ResultReceiver receiver) {
        // itemId is final because the caching task below reads it to delete and fill rows for this
        // item.
        getProvider().getCollateralService().getCollateralByItemId(itemId, new EventDataNetworkRequestCallBack<List<Collateral>>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<List<Collateral>> response) {
                // Fully qualified because the model Collateral imported above has the same simple
                // name as the database Collateral.
                cacheManager().addTask(new SquidCacheCallable(me.welretor.db.spec.Collateral.CONTENT_URI) {
                    @Override
                    protected void write(DDSquidDatabase database) {
                        // Deleting the item's rows first means collateral the server no longer
                        // returns disappears from the cache.
                        database.deleteWhere(me.welretor.db.spec.Collateral.class, me.welretor.db.spec.Collateral.ITEM_ID.eq(itemId));
                        for (Collateral collateral : nonNull(response.getValue())) {
                            // When the server omits the item id the requested one is stored, so
                            // the row matches this item's delete filter on the next refresh.
                            database.persist(new me.welretor.db.spec.Collateral()
                                    .setCollateralID(collateral.getCollateralID())
                                    .setExhibitorID(collateral.getExhibitorID())
                                    .setItemId(collateral.getItemId() != null ? collateral.getItemId() : itemId)
                                    .setName(collateral.getName())
                                    .setFile(collateral.getFile())
                                    .setDataUrl(collateral.getDataURL())
                                    .setPreviewImageUrl(collateral.getPreviewImageURL()));
                        }
                    }
                }, this);
            }
        });
    }

    /** The exhibitor's products; they replace what is cached for the item. */
    public static void getProductsByItemId(final String itemId, ResultReceiver receiver) {
        // Same pattern as collateral: clear the item's products, then write what the server sent.
        getProvider().getProductService().getProductsByItemId(itemId, new EventDataNetworkRequestCallBack<List<ProductExhib>>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<List<ProductExhib>> response) {
                cacheManager().addTask(new SquidCacheCallable(Product.CONTENT_URI) {
                    @Override
                    protected void write(DDSquidDatabase database) {
                        // Product is the database spec class; the server model is ProductExhib.
                        database.deleteWhere(Product.class, Product.ITEM_ID.eq(itemId));
                        for (ProductExhib product : nonNull(response.getValue())) {
                            List<String> images = product.getImages();
                            // Images are stored as one comma-joined string: ["a.jpg", "b.jpg"]
                            // becomes "a.jpg,b.jpg", and a null list becomes an empty string.
                            database.persist(new Product()
                                    .setProductID(product.getProductID())
                                    .setExhibitorID(product.getExhibitorID())
                                    .setItemId(product.getItemId() != null ? product.getItemId() : itemId)
                                    .setName(product.getName())
                                    .setDescription(product.getDescription())
                                    .setImageCSV(images == null ? "" : StringUtils.join(images, ",")));
                        }
                    }
                }, this);
            }
        });
    }

    /** The offers exhibitors make to the user, cached for the offers screen. */
    public static void getAllTargetedOffers(ResultReceiver receiver) {
        // Unlike collateral and products, no rows are deleted before writing.
        getProvider().getTargetedOfferService().getAllTargetedOffers(new EventDataNetworkRequestCallBack<List<TargetedOffer>>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<List<TargetedOffer>> response) {
                cacheManager().addTask(new SquidCacheCallable(me.welretor.db.spec.TargetedOffer.CONTENT_URI) {
                    @Override
                    protected void write(DDSquidDatabase database) {
                        for (TargetedOffer offer : nonNull(response.getValue())) {
                            // Null exhibitor ids become empty strings; every offer the server
                            // sends is stored as not disabled, and its update time as epoch
                            // milliseconds.
                            database.persist(new me.welretor.db.spec.TargetedOffer()
                                    .setOfferID(offer.getOfferId())
                                    .setExhibitorID(StringUtils.defaultString(offer.getExhibitorId()))
                                    .setExhibitorItemID(StringUtils.defaultString(offer.getExhibitorItemId()))
                                    .setExhibitorName(offer.getExhibitorName())
                                    .setExhibitorLogoUrl(offer.getExhibitorLogoUrl())
                                    .setBoothName(offer.getBoothName())
                                    .setName(offer.getName())
                                    .setDescription(offer.getDescription())
                                    .setImageURL(offer.getImageUrl())
                                    .setCollateralID(offer.getCollateralId())
                                    .setCollateralURL(offer.getCollateralUrl())
                                    .setIsRedeemed(offer.isRedeemed())
                                    .setIsDisabled(false)
                                    .setUpdatedAt(offer.getUpdatedAt().getTime()));
                        }
                    }
                }, this);
            }
        });
    }

    public static void redeemTargetedOffer(String offerId, String exhibitorId, String collateralId, NetworkRequestCallBack<Boolean> callBack) {
        // offerId, exhibitorId and collateralId are all sent with the redemption; the Boolean in
        // the callback carries the answer.
        getProvider().getTargetedOfferService().redeemTargetedOffer(offerId, exhibitorId, collateralId, callBack);
    }

    public static void sendCollateralEmailById(String exhibitorUID, String collateralId, NetworkRequestCallBack<Void> callBack) {
        // Asks the collateral service to email one collateral item; sendAllCollateralEmail below
        // sends all of the exhibitor's collateral.
        getProvider().getCollateralService().sendCollateralEmailById(exhibitorUID, collateralId, callBack);
    }

    public static void sendAllCollateralEmail(String exhibitorUID, NetworkRequestCallBack<Void> callBack) {
        getProvider().getCollateralService().sendAllCollateralEmail(exhibitorUID, callBack);
    }

    public static void getAllMeetings(NetworkRequestCallBack<MeetingModel> callBack) {
        getProvider().getRequestMeetingService().getAllMeetings(callBack);
    }

    public static void getMeeting(String meetingId, NetworkRequestCallBack<MeetingModel> callBack) {
        getProvider().getRequestMeetingService().getMeeting(meetingId, callBack);
    }

    public static void acceptOrDeclineMeeting(String meetingId, boolean isAccept, NetworkRequestCallBack<Boolean> callBack) {
        // isAccept true accepts the meeting request, false declines it.
        getProvider().getRequestMeetingService().acceptOrDeclineMeetingRequest(meetingId, isAccept, callBack);
    }

    public static void cancelMeeting(String meetingId, String reason, boolean isEventOrganizer, NetworkRequestCallBack<Boolean> callBack) {
        // The reason and the isEventOrganizer flag go to the service with the cancellation.
        getProvider().getRequestMeetingService().cancelMeetingRequest(meetingId, reason, isEventOrganizer, callBack);
    }

    // ---- recommendations

    public static void getSessionRecommendations(NetworkRequestCallBack<List<Recommendation>> callBack) {
        getProvider().getRecommendationService().getSessionRecommendations(callBack);
    }

    public static void getFollowRecommendationList(String userId, NetworkRequestCallBack<List<Recommendation>> callBack) {
        // userId selects whose follow recommendations are fetched.
        getProvider().getRecommendationService().getFollowRecommendations(userId, callBack);
    }

    // ---- notifications and utilities

    public static void markNotificationRead(String notificationId) {
        // No callback: the read mark is sent and its result is not reported.
        getProvider().getNotificationService().markNotificationRead(notificationId);
    }

    public static void markAllNotificationsRead() {
        getProvider().getNotificationService().markAllNotificationsRead();
    }

    public static void declareInterest(NetworkRequestCallBack<Boolean> callBack) {
        getProvider().getUtilitiesService().declareInterest(callBack);
    }

    public static void syncMetric(String jsonMetricList) {
        // The metrics arrive already serialised as a JSON string and are sent as they are.
        getProvider().getUtilitiesService().syncMetric(jsonMetricList);
    }

    /** Fetches the downtime ("oh shit") file after a failed call. */
    public static void getOhShitFile() {
        // No callback; the utilities service handles the answer itself.
        getProvider().getUtilitiesService().getOhShitFile();
    }

    /** Asks the server for the given error (debug dialog); the error goes to the log. */
    public static void getSimulateError(int errorCode) {
        // The answer is only logged; the caller gets nothing back.
        getProvider().getUtilitiesService().simulateError(errorCode, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> apiResponse) {
                // Reached when the server answers without the error.
                DDLog.d(TAG, "Simulated error call succeeded");
            }

            @Override
            protected void handleServerError(ResponseException error) {
                // Logs the error code and message the server sent back.
                DDLog.e(TAG, "Simulated error " + error.getErrorCode() + ": " + error.getMessage());
            }
        });
    }

    // ---- caching callbacks

    /** Caches the one model the call returns through the DAO. */
    private static <T extends BaseModel> EventDataNetworkRequestCallBack<T> cacheOne(ResultReceiver receiver, final EventCache dao) {
        // The receiver may be null, as in getExhibitorDataDump; the base callback handles the
        // status reports.
        return new EventDataNetworkRequestCallBack<T>(receiver) {
            @Override
            protected void cacheResult(ApiResponse<T> response) {
                // The callback is passed along with the task so the cache manager can report back
                // through it once the write ends.
                cacheManager().addTask(new CacheCallable<Void>(dao, response.getValue()), this);
            }
        };
    }

    /** Caches the users the call returns, under the group (null: the "All" group). */
    private static EventDataNetworkRequestCallBack<List<User>> cacheUsers(ResultReceiver receiver, final String groupId) {
        // groupId null stores the users in the All group; otherwise they are filed under that
        // group id.
        return new EventDataNetworkRequestCallBack<List<User>>(receiver) {
            @Override
            protected void cacheResult(ApiResponse<List<User>> response) {
                // The list is handed over as the server returned it, with the group id that places
                // it.
                cacheManager().addTask(new UserListCacheCallable<Void>(new UserDAO(), response.getValue(),
                        UserListCacheCallable.Type.List, groupId), this);
            }
        };
    }

    /** Caches the models the call returns as one provider batch of their own operations. */
    private static <T extends BaseModel> EventDataNetworkRequestCallBack<List<T>> cacheModels(ResultReceiver receiver, final Uri contentUri) {
        // Each model builds its own provider operations; contentUri is the one URI notified
        // afterwards.
        return new EventDataNetworkRequestCallBack<List<T>>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<List<T>> response) {
                cacheManager().addTask(new BatchCacheCallable(contentUri) {
                    @Override
                    protected List<ContentProviderOperation> createBatch() {
                        List<ContentProviderOperation> batch = new ArrayList<>();
                        // nonNull makes a missing list an empty batch, which BatchCacheCallable
                        // then skips.
                        for (T model : nonNull(response.getValue())) {
                            batch.addAll(model.getContentProviderOperation());
                        }
                        return batch;
                    }
                }, this);
            }
        };
    }

    /**
     * Caches a page of activity groups (and an item feed's showups). groupingId: the user, item or hashtag the
     * feed is of (null for the event's feed).
     */
    private static EventDataNetworkRequestCallBack<List<ActivityFeedGroup>> feedCallBack(final ResultReceiver receiver,
            final Date modifiedBefore, final String groupingId, final boolean reportPaging) {
        // Each feed request gets its own callback instance, so the page count of one request never
        // mixes with another's.
        return new EventDataNetworkRequestCallBack<List<ActivityFeedGroup>>(receiver) {

            // Written in cacheResult and read in onCacheComplete, on the same callback.
            private int mGroupCount;

            @Override
            protected void cacheResult(ApiResponse<List<ActivityFeedGroup>> response) {
                // nonNull keeps the page count at zero for a missing list, which ends paging.
                final List<ActivityFeedGroup> groups = nonNull(response.getValue());
                // Read before the task is queued; only item feeds carry showups.
                final List<Showup> showups = getShowups(response);
                // Counted from the raw page before parsing, so it reflects what the server sent.
                mGroupCount = groups.size();
                // All three tables may change, so all three URIs are notified after the batch is
                // applied.
                cacheManager().addTask(new BatchCacheCallable(ActivityGroupTable.CONTENT_URI, ActivityTable.CONTENT_URI,
                        ShowupTable.CONTENT_URI) {
                    @Override
                    protected List<ContentProviderOperation> createBatch() throws IOException {
                        RemoteContentHandler handler = new RemoteContentHandler();
                        // modifiedBefore tells the handler whether this is the newest page, which
                        // replaces the cached feed, or an older one; groupingId files the groups
                        // under their user, item or hashtag.
                        List<ContentProviderOperation> batch = handler.parseActivityFeedGroup(groups, modifiedBefore, groupingId);
                        // null when the answer has no showup supplement.
                        if (showups != null) {
                            batch.addAll(handler.parseShowups(showups));
                        }
                        return batch;
                    }
                }, this);
            }

            @Override
            public void onCacheComplete() {
                // The receiver may be null, and paging is only reported when the caller asked for
                // it.
                if (reportPaging && receiver != null) {
                    // A full page suggests more may follow: 20 groups send code 4, while 7 groups
                    // end the feed.
                    if (mGroupCount >= ACTIVITY_FEED_PAGE_SIZE) {
                        receiver.send(EventDataNetworkRequestCallBack.ACTIVITY_FEED_HAS_MORE_ITEMS, Bundle.EMPTY);
                    } else {
                        Bundle pageEnd = new Bundle();
                        pageEnd.putBoolean(EventDataNetworkRequestCallBack.PAGE_END, true);
                        // STATUS_FINISHED with PAGE_END set tells the screen to stop asking for
                        // older pages.
                        receiver.send(EventDataNetworkRequestCallBack.STATUS_FINISHED, pageEnd);
                    }
                }
                // Runs after the paging report, whether or not one was sent.
                super.onCacheComplete();
            }
        };
    }

    /** The showups an item feed carries in its supplement, or null. */
    private static List<Showup> getShowups(ApiResponse<?> response) {
        // Only a supplemental response whose supplement holds showups gives a list; every other
        // case gives null.
        if (response instanceof SupplementalApiResponse) {
            Object supplement = ((SupplementalApiResponse<?, ?>) response).getSupplement();
            if (supplement instanceof ShowupSupplementResponse) {
                return ((ShowupSupplementResponse) supplement).getShowUps();
            }
        }
        return null;
    }

    /**
     * Gives the latest non-null update date, or null for a null list, an empty list or models with
     * no dates.
     */
    private static Date newestUpdate(List<? extends BaseModel> models) {
        Date newest = null;
        if (models != null) {
            for (BaseModel model : models) {
                Date updated = model.getUpdated();
                // Strictly after: of two equal dates the first one stays.
                if (updated != null && (newest == null || updated.after(newest))) {
                    newest = updated;
                }
            }
        }
        return newest;
    }

    private static <T> List<T> nonNull(List<T> list) {
        // An empty list in place of null, so callers can loop without a null check; it is only
        // read.
        return list == null ? Collections.<T>emptyList() : list;
    }

    /** Applies a batch of provider operations, then tells the watchers of the given URIs. */
    private abstract static class BatchCacheCallable extends BaseCacheCallable<Void> {

        /**
         * Every URI in it is notified once a non-empty batch is applied.
         */
        private final Uri[] mNotifyUris;

        BatchCacheCallable(Uri... notifyUris) {
            // No DAO is used; the cast picks the constructor that takes an EventCache.
            super((EventCache) null);
            mNotifyUris = notifyUris;
        }

        /** The operations to apply; null or empty for nothing. */
        protected abstract List<ContentProviderOperation> createBatch() throws IOException;

        @Override
        protected Void cacheData() throws Exception {
            // Built on the cache thread, inside the task, not on the network callback's thread.
            List<ContentProviderOperation> batch = createBatch();
            // A null or empty batch neither writes nor notifies, so screens are not reloaded for
            // nothing.
            if (batch != null && !batch.isEmpty()) {
                ContentResolver resolver = context.getContentResolver();
                // Copied into an ArrayList because ContentResolver.applyBatch takes an ArrayList;
                // all operations go to one call.
                resolver.applyBatch(BaseDatabaseTable.CONTENT_AUTHORITY, new ArrayList<>(batch));
                for (Uri uri : mNotifyUris) {
                    // Notified only after the batch is applied, so observers read the new rows.
                    resolver.notifyChange(uri, null);
                }
            }
            return null;
        }
    }

    /** Writes rows of the squidb database, then tells the watchers of the table's URI. */
    private abstract static class SquidCacheCallable extends BaseCacheCallable<Void> {

        /**
         * Notified after every write, even when write added nothing.
         */
        private final Uri mNotifyUri;

        SquidCacheCallable(Uri notifyUri) {
            super((EventCache) null);
            mNotifyUri = notifyUri;
        }

        /**
         * Runs on the cache thread with the app's squidb database; it may delete and insert rows.
         */
        protected abstract void write(DDSquidDatabase database);

        @Override
        protected Void cacheData() throws Exception {
            // The database comes from the application instance, not from the context the base
            // class keeps.
            write(WelreTorApplication.getInstance().getDDSquidDatabase());
            // Squid writes skip the content provider, so watchers of the URI are told here
            // directly.
            context.getContentResolver().notifyChange(mNotifyUri, null);
            return null;
        }
    }
}
