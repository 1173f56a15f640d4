/*
 * Caches rooms by room id, plus a user-to-room mapping, both built from the room-user table by a
 * background task. The constructor registers an observer on the room table URI and starts the
 * first load. Each change notification reloads both maps and then posts a cache-updated event
 * tagged with the room manager. Lookups return an empty string, zero or null when nothing is
 * cached.
 */
package me.welretor.cache.channels;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.events.channels.ChannelCacheUpdatedEvent;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

class ChannelRoomUserManager implements ChannelCacheListener {

    private static final String TAG = LogUtils.getTag(ChannelRoomUserManager.class);

    private Context mContext;
    /**
     * The map is keyed by user id alone, so when several rows share a user, the last row read
     * wins.
     */
    private Map<String, UserRoomMapping> mDMUserRoomMapping = new ConcurrentHashMap<>();
    private Map<String, Room> mRooms = new ConcurrentHashMap<>();

    protected ChannelRoomUserManager(Context context) {
        mContext = context.getApplicationContext();
        mContext.getContentResolver()
                .registerContentObserver(RoomTable.CONTENT_URI, true, new ChannelContentObserver(this));

        refreshRoomUserCache();
    }

    /**
     * Returns the cached room id only if the user's single mapping has the requested type. For a
     * user mapped to room r9 of type GROUP, asking for GROUP gives r9; any other type gives an
     * empty string, and so does an unknown user.
     */
    public String getRoomIdforUser(String userId, String roomType) {
        String roomId = "";
        if (mDMUserRoomMapping != null && mDMUserRoomMapping.containsKey(userId)) {
            UserRoomMapping object = mDMUserRoomMapping.get(userId);
            if (object.getRoomType().equals(roomType)) {
                roomId = object.getRoomId();
            }
        }
        return roomId;
    }

    /**
     * Returns zero when the room is not cached.
     */
    public int getMemberCountForRoom(String roomId) {
        return mRooms != null && mRooms.containsKey(roomId) ? mRooms.get(roomId).getMemberCount() : 0;
    }

    @Override
    public void channelCacheUpdated() {
        refreshRoomUserCache();
    }

    protected Room getRoomForId(String roomId) {
        return mRooms != null && mRooms.containsKey(roomId) ? mRooms.get(roomId) : null;
    }

    private void refreshRoomUserCache() {
        new RoomUserLoaderTask().execute(new Void[]{});
    }

    private class UserRoomMapping {
        String userId;
        String roomType;
        String roomId;

        public UserRoomMapping(String roomId, String roomType, String userId) {
            this.roomId = roomId;
            this.roomType = roomType;
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getRoomType() {
            return roomType;
        }

        public void setRoomType(String roomType) {
            this.roomType = roomType;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }
    }

    private class RoomUserLoaderTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            final Cursor roomCursor = mContext.getContentResolver().query(RoomUserTable.CONTENT_URI, UtilCursor.IRoomRoomUserQuery.PROJECTION, null, null, null);

            if (roomCursor != null) {
                try {
                    // Both maps are cleared before refilling, so rooms and users gone from the
                    // table drop out.
                    mDMUserRoomMapping.clear();
                    mRooms.clear();
                    roomCursor.moveToFirst();
                    while (!roomCursor.isAfterLast()) {
                        // A row with a blank value in column 11 still adds a room but no user
                        // mapping. Column 11 gives the mapping key, column 1 the room id and
                        // column 2 the room type handed to the mapping.
                        String userId = roomCursor.getString(11);
                        if (StringUtils.isNotBlank(userId)) {
                            UserRoomMapping mapping = new UserRoomMapping(roomCursor.getString(1), roomCursor.getString(2), roomCursor.getString(11));
                            mDMUserRoomMapping.put(mapping.getUserId(), mapping);
                        }
                        Room room = Room.createCacheRoom(roomCursor);
                        // Several rows for the same room id collapse into one entry, and the last
                        // one read is kept.
                        mRooms.put(room.getId(), room);
                        roomCursor.moveToNext();
                    }
                } catch (Exception e) {
                    DDLog.e(TAG, e.getLocalizedMessage(), e);
                } finally {
                    roomCursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            EventBus.getDefault().post(new ChannelCacheUpdatedEvent(ChannelCache.ChannelCacheManagers.CHANNEL_ROOM_CACHE_MANAGER));
        }
    }
}
