/*
 * Keeps an in-memory map of blocked users, keyed by user id and mirrored from the blocked-user
 * table. The constructor registers a content observer on that table and starts a first load. Each
 * table change calls channelCacheUpdated, which starts another background reload, and each
 * finished load posts a cache-updated event tagged with the block manager. Callers read the map
 * directly and can also add or remove entries before the table changes.
 */
package me.welretor.cache.channels;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.events.channels.ChannelCacheUpdatedEvent;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

class ChannelBlockManager implements ChannelCacheListener {

    private static final String TAG = LogUtils.getTag(ChannelBlockManager.class);

    private Context mContext;
    /**
     * The map is concurrent because the loader fills it on a background thread while callers read
     * it from other threads.
     */
    private Map<String, ChannelBlockedUser> mBlockedUsers = new ConcurrentHashMap<>();

    protected ChannelBlockManager(Context context) {
        // Only the application context is kept, so the observer and loader tasks hold no
        // shorter-lived context.
        mContext = context.getApplicationContext();
        // Passing true also reports changes to URIs beneath the table URI.
        mContext.getContentResolver().registerContentObserver(ChannelBlockUserTable.CONTENT_URI, true, new ChannelContentObserver(this));
        refreshBlockCache();
    }

    @Override
    public void channelCacheUpdated() {
        refreshBlockCache();
    }

    private void refreshBlockCache() {
        new LoaderTaskBlockedUser().execute();
    }

    protected boolean isUserBlocked(String userId) {
        return mBlockedUsers.containsKey(userId);
    }

    protected ChannelBlockedUser getBlockedUser(String userId) {
        return mBlockedUsers.get(userId);
    }

    protected void addToCache(ChannelBlockedUser blockedUser) {
        mBlockedUsers.put(blockedUser.getUserId(), blockedUser);
    }

    protected void removeFromCache(String userId) {
        mBlockedUsers.remove(userId);
    }

    private class LoaderTaskBlockedUser extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            final Cursor blockedUserCursor = mContext.getContentResolver()
                    .query(ChannelBlockUserTable.CONTENT_URI, UtilCursor.IChannelBlockedUserQuery.PROJECTION, null, null, null);

            if (blockedUserCursor != null) {
                try {
                    // The map is cleared before refilling so that users no longer in the table
                    // drop out. On an empty cursor, isAfterLast is already true after moveToFirst,
                    // so the map stays empty.
                    mBlockedUsers.clear();
                    blockedUserCursor.moveToFirst();
                    while (!blockedUserCursor.isAfterLast()) {
                        ChannelBlockedUser blockedUser = new ChannelBlockedUser(blockedUserCursor);
                        mBlockedUsers.put(blockedUser.getUserId(), blockedUser);
                        blockedUserCursor.moveToNext();
                    }
                } catch (Exception e) {
                    DDLog.e(TAG, e.getLocalizedMessage(), e);
                } finally {
                    blockedUserCursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs on the main thread after every load, even when the query returned null or
            // failed, so subscribers should re-read the cache rather than assume it changed.
            EventBus.getDefault().post(new ChannelCacheUpdatedEvent(ChannelCache.ChannelCacheManagers.CHANNEL_BLOCK_CACHE_MANAGER));
        }
    }
}
