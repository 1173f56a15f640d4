/*
 * Keeps an in-memory, process-wide copy of the user's actions from the user sync table, keyed by
 * action type and mapping id, and answers every query from that map. Store and delete calls change
 * the map at once and then insert or delete the matching row on an AsyncTask, optionally calling
 * back when that finishes. A reload, started at construction and by refreshCache, reads the whole
 * table on a background AsyncTask, swaps in a newly built map and then notifies listeners on the
 * main thread. A content observer on the table is registered with this instance when it is
 * created.
 */
package me.welretor.cache;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.WelreTorApplication;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.image.Utils;
import me.welretor.model.ItemRating;
import me.welretor.model.User;
import me.welretor.model.UserAction;
import me.welretor.model.UserSyncAction;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class UserContextCacheImpl implements UserContextCache {
    private static final String TAG = LogUtils.getTag(UserContextCacheImpl.class);
    /**
     * Shared Gson used to write ItemRating into action metadata and read it back.
     */
    private static Gson gson = Utils.createGsonParser();

    private boolean mInitialized = false;
    private Context mContext;
    /**
     * Volatile because the loader replaces the whole map from a background thread, and readers on
     * other threads must see the new reference; the concurrent map lets lookups and the immediate
     * store and delete edits run alongside it. Keys come from getKey.
     */
    private volatile Map<String, UserSyncAction> mUserSyncActions;
    private List<UserContextCacheListener> mListeners;

    private static UserContextCache mInstance;
    private UserContextCacheImpl() {
        mContext = WelreTorApplication.getInstance();
        // Initial capacity 64, load factor 0.9 and concurrency level 8, the same settings the
        // loader uses for its replacement map.
        mUserSyncActions = new ConcurrentHashMap<>(64, 0.9f, 8);
        mListeners = new ArrayList<>();
        // notifyForDescendants is true, so changes to URIs beneath the table's content URI also
        // reach the observer.
        mContext.getContentResolver().registerContentObserver(UserSyncTable.CONTENT_URI, true, new UserContextContentObserver(this));

        // The reload is asynchronous, so the cache starts empty and isInitialized stays false
        // until the loader finishes.
        refreshCache();
    }

    public static UserContextCache getInstance() {
        // Lazily creates the single instance on first call, taking the application object as its
        // context.
        if (mInstance == null) {
            mInstance = new UserContextCacheImpl();
        }
        return mInstance;
    }

    @Override
    public void onUpdate() {
        refreshCache();
    }

    /**
     * Each call starts a new loader; the map is replaced only when the query succeeds, but
     * listeners are notified either way.
     */
    @Override
    public void refreshCache() {
        (new LoaderTask()).execute();
    }

    @Override
    public void addListener(UserContextCacheListener listener) {
        // Duplicates are not filtered, so a listener added twice is notified twice per reload.
        mListeners.add(listener);
    }

    @Override
    public void removeListener(UserContextCacheListener listener) {
        // Removes only the first occurrence of the listener.
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    @Override
    public boolean isLiked(ActivityFeedItem feedItem) {
        // Likes are looked up by the feed item's mapping id, while favorites and follows use its
        // target id.
        return getLike(feedItem) != null;
    }

    @Override
    public void storeLike(String checkinId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.LIKE);
        action.setMappingId(checkinId);
        // The map is updated before the row is written, so isLiked returns true straight away even
        // though the insert has not yet run.
        addToCache(getKey(UserAction.LIKE, checkinId), action);
        (new StoreActionTask()).execute(action);
    }

    @Override
    public void deleteLike(String checkinId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.LIKE);
        action.setMappingId(checkinId);
        // The entry leaves the map at once; the row delete follows on the background task.
        deleteFromCache(getKey(UserAction.LIKE, checkinId));
        (new DeleteActionTask()).execute(action);
    }

    @Override
    public void storeFavorite(String itemId, boolean isWaitlisted) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FAVORITE);
        action.setMappingId(itemId);
        action.setIsWaitlisted(isWaitlisted);
        // Storing again for the same item replaces the entry, so the latest waitlist flag wins.
        addToCache(getKey(UserAction.FAVORITE, itemId), action);
        (new StoreActionTask()).execute(action);
    }

    @Override
    public void deleteFavorite(String itemId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FAVORITE);
        action.setMappingId(itemId);
        deleteFromCache(getKey(UserAction.FAVORITE, itemId));
        (new DeleteActionTask()).execute(action);
    }

    @Override
    public boolean isFavorite(ActivityFeedItem activity) {
        return getFavorite(activity) != null;
    }

    @Override
    public boolean isFavorite(String itemId) {
        return getFavorite(itemId) != null;
    }

    @Override
    public boolean isWaitlisted(String itemId) {
        UserSyncAction userSyncAction = getFavorite(itemId);
        // True only for a stored favorite whose waitlist flag is set; a missing favorite gives
        // false.
        return userSyncAction != null && userSyncAction.getIsWaitlisted();
    }

    @Override
    public List<String> getFavoriteItemIds(){
        List<String> ids = new ArrayList<>();
        // Scans every cached action and keeps the mapping ids of favorites; order follows map
        // iteration and is unspecified, and the list is empty before the first load completes.
        for(UserSyncAction action : mUserSyncActions.values()){
            if(action.getType() == UserAction.FAVORITE){
                ids.add(action.getMappingId());
            }
        }
        return ids;
    }

    @Override
    public boolean isFollowing(String userId) {
        return getFollowing(userId) != null;
    }

    @Override
    public boolean isFollowing(ActivityFeedItem activity) {
        return getFollowing(activity) != null;
    }

    @Override
    public void storeFollowing(String userId, UserSyncCompleteCallback userSyncCompleteCallback) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FOLLOWING);
        action.setMappingId(userId);
        // The callback is handed to the task and runs on the main thread after the insert, not
        // after the map update here.
        addToCache(getKey(UserAction.FOLLOWING, userId), action);
        (new StoreActionTask(userSyncCompleteCallback)).execute(action);
    }

    @Override
    public void deleteFollowing(String userId, UserSyncCompleteCallback userSyncCompleteCallback) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FOLLOWING);
        action.setMappingId(userId);
        deleteFromCache(getKey(UserAction.FOLLOWING, userId));
        (new DeleteActionTask(userSyncCompleteCallback)).execute(action);
    }

    @Override
    public boolean hasShownupForItem(String itemId) {
        return getUserAction(UserAction.SHOWUP, itemId) != null;
    }

    @Override
    public void storeShowup(String itemId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.SHOWUP);
        action.setMappingId(itemId);
        addToCache(getKey(UserAction.SHOWUP, itemId), action);
        (new StoreActionTask()).execute(action);
    }

    @Override
    public boolean hasAnsweredPoll(String pollId) {
        return getUserAction(UserAction.POLL, pollId) != null;
    }

    @Override
    public String getPollAnswerOptionId(String pollId) {
        // Returns the poll option id stored as metadata by storePollAnswer, looking the entry up
        // twice.
        return getUserAction(UserAction.POLL, pollId) != null ? getUserAction(UserAction.POLL, pollId).getMetadata() : null;
    }

    @Override
    public void storePollAnswer(String pollId, String pollOptionId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.POLL);
        action.setMappingId(pollId);
        action.setMetadata(pollOptionId);
        addToCache(getKey(UserAction.POLL, pollId), action);
        (new StoreActionTask()).execute(action);
    }

    @Override
    public boolean hasRated(String itemId) {
        return getUserAction(UserAction.RATING, itemId) != null;
    }

    @Override
    public ItemRating getRating(String itemId) {
        ItemRating rating = null;
        UserSyncAction action = getUserAction(UserAction.RATING, itemId);
        if (action != null) {
            // Metadata holds the rating as the JSON written by storeRating.
            rating = gson.fromJson(action.getMetadata(), ItemRating.class);
        }
        return rating;
    }

    @Override
    public void storeRating(String itemId, ItemRating rating) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.RATING);
        action.setMappingId(itemId);
        action.setMetadata(gson.toJson(rating));
        addToCache(getKey(UserAction.RATING, itemId), action);
        (new StoreActionTask()).execute(action);
    }

    @Override
    public void deleteRating(String itemId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.RATING);
        action.setMappingId(itemId);
        deleteFromCache(getKey(UserAction.RATING, itemId));
        (new DeleteActionTask()).execute(action);
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public boolean hasRatedSatisfaction(long questionId) {
        // Question ids are turned into decimal strings so they share the string-keyed map; for
        // example 42 becomes mapping id "42".
        return getUserAction(UserAction.SATISFACTION_RESPONSE, Long.toString(questionId)) != null;
    }

    @Override
    public String getSatisfactionResponse(long questionId) {
        // Returns the response as the decimal string written by storeSatisfactionResponse, such as
        // "3", or null when none is stored.
        return getUserAction(UserAction.SATISFACTION_RESPONSE, Long.toString(questionId)) != null ? getUserAction(UserAction.SATISFACTION_RESPONSE, Long.toString(questionId)).getMetadata() : null;
    }

    @Override
    public void storeSatisfactionResponse(long questionId, int response) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.SATISFACTION_RESPONSE);
        action.setMappingId(Long.toString(questionId));
        action.setMetadata(Integer.toString(response));
        addToCache(getKey(UserAction.SATISFACTION_RESPONSE, Long.toString(questionId)), action);
        (new StoreActionTask()).execute(action);
    }

    @Override
    public void deleteSatisfactionResponse(long questionId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.SATISFACTION_RESPONSE);
        action.setMappingId(Long.toString(questionId));
        deleteFromCache(getKey(UserAction.SATISFACTION_RESPONSE, Long.toString(questionId)));
        (new DeleteActionTask()).execute(action);
    }

    private UserSyncAction getFromCache(String key) {
        return mUserSyncActions.get(key);
    }

    private void addToCache(String key, UserSyncAction action) {
        mUserSyncActions.put(key, action);
    }

    private void deleteFromCache(String key) {
        if (mUserSyncActions.containsKey(key)) {
            mUserSyncActions.remove(key);
        }
    }

    private UserSyncAction getUserAction(UserAction type, String mappingId) {
        String key = getKey(type, mappingId);
        return getFromCache(key);
    }

    private UserSyncAction getLike(ActivityFeedItem feedItem) {
        return getLike(feedItem.getMappingId());
    }

    private UserSyncAction getLike(String checkinId) {
        return getUserAction(UserAction.LIKE, checkinId);
    }

    private UserSyncAction getFavorite(ActivityFeedItem activity) {
        // Favorites for a feed item are keyed by the item's target id.
        return getUserAction(UserAction.FAVORITE, activity.getTarget().getId());
    }

    private UserSyncAction getFavorite(String itemId) {
        return getUserAction(UserAction.FAVORITE, itemId);
    }

    private UserSyncAction getFollowing(ActivityFeedItem activity) {
        return getUserAction(UserAction.FOLLOWING, activity.getTarget().getId());
    }

    private UserSyncAction getFollowing(User user) {
        return getUserAction(UserAction.FOLLOWING, user.getUserId());
    }

    private UserSyncAction getFollowing(String userId) {
        return getUserAction(UserAction.FOLLOWING, userId);
    }

    /**
     * AsyncTask used to cache data from database.
     */
    private class LoaderTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Reads every row of the user sync table; a null cursor leaves the current map and
            // initialized flag as they are.
            Cursor cursor = mContext.getContentResolver().query(
                    UserSyncTable.CONTENT_URI, UtilCursor.IUserSyncQuery.PROJECTION, null, null, null);

            if (cursor != null) {
                try {
                    // Built aside and assigned in one step, so readers see either the old map or
                    // the complete new one, never a partial load.
                    Map<String, UserSyncAction> actions = new ConcurrentHashMap<>(64, 0.9f, 8);

                    // On an empty cursor moveToFirst leaves it after the last row, so the loop is
                    // skipped and an empty map is installed.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        UserSyncAction action = new UserSyncAction(cursor);
                        // Rows with the same type and mapping id share a key, so the later row
                        // wins.
                        actions.put(getKey(action.getType(), action.getMappingId()), action);
                        cursor.moveToNext();
                    }
                    mUserSyncActions = actions;
                    // Set only after a successful swap; an exception while reading leaves the
                    // previous map and flag in place.
                    mInitialized = true;
                } catch (Exception e) {
                    DDLog.e(TAG, e.getLocalizedMessage(), e);
                } finally {
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after every load, including one whose query failed or
            // returned null.
            for (UserContextCacheListener listener : mListeners) {
                listener.userContextCacheUpdated();
            }
        }
    }

    private class StoreActionTask extends AsyncTask<UserSyncAction, Void, Void> {

        private UserSyncCompleteCallback userSyncCompleteCallback;

        StoreActionTask() {
        }

        StoreActionTask(UserSyncCompleteCallback userSyncCompleteCallback) {
            this.userSyncCompleteCallback = userSyncCompleteCallback;
        }

        @Override
        protected Void doInBackground(UserSyncAction... params) {
            // Only the first action passed is written; the cache entry was already added by the
            // caller.
            UserSyncAction action = params[0];
            mContext.getContentResolver().insert(UserSyncTable.CONTENT_URI, action.getContentValues());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread once the insert has returned.
            if (userSyncCompleteCallback != null)
                userSyncCompleteCallback.onCompleted();
        }
    }

    /**
     * Lets callers act once a store or delete task has finished its provider call.
     */
    public interface UserSyncCompleteCallback {
        void onCompleted();
    }

    private class DeleteActionTask extends AsyncTask<UserSyncAction, Void, Void> {

        private UserSyncCompleteCallback userSyncCompleteCallback;

        DeleteActionTask() {
        }

        DeleteActionTask(UserSyncCompleteCallback userSyncCompleteCallback) {
            this.userSyncCompleteCallback = userSyncCompleteCallback;
        }

        @Override
        protected Void doInBackground(UserSyncAction... params) {
            UserSyncAction action = params[0];
            // The delete URI is built from the action's type and mapping id alone, so no other
            // field of the action is used.
            mContext.getContentResolver().delete(UserSyncTable.createDeleteUri(action.getType(), action.getMappingId()), null, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (userSyncCompleteCallback != null)
                userSyncCompleteCallback.onCompleted();
        }
    }

    private String getKey(UserAction type, String id) {
        // Keys join the enum ordinal and the id with an underscore; for example ordinal 2 and id
        // abc give "2_abc", and a null id gives "2_null". Locale.US keeps the number in ASCII
        // digits.
        return String.format(Locale.US, "%d_%s", type.ordinal(), id);
    }
}
