package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.model.BaseModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Chat rooms (topics, sessions, group conversations) and their users.
 */
public class RoomDAO extends BaseDao {

    /**
     * A null is_deleted counts as not deleted.
     */
    private static final String ROOM_USER_NOT_DELETED = "(room_user.is_deleted IS NULL OR room_user.is_deleted = 0)";

    @Override
    public String type() {
        return "Room";
    }

    /** Stores the rooms fetched from the chat server with their users (other than the current user). */
    @SuppressWarnings("unchecked")
    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... extras) throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>(
                new RemoteContentHandler().parseRooms((List<Room>) data));
        ContentResolver resolver = context.getContentResolver();
        // All room and room-user operations are applied as one batch under the app's authority.
        resolver.applyBatch(context.getString(R.string.provider_authority), batch);
        resolver.notifyChange(RoomTable.CONTENT_URI, null);
        resolver.notifyChange(RoomUserTable.CONTENT_URI, null);
    }

    /**
     * room/topic_channel_unread_message: the topic rooms the user is a member of, each grouped with the messages
     * stored for it (so that e.g. room.count - count(message._id) is the number of messages not yet received).
     */
    protected Cursor getTopicChannelUnreadMessageCount(SQLiteDatabase db, String[] projection) {
        // TYPE_TOPIC binds to the room.type placeholder. Example: room.count 12 with 9 stored
        // messages leaves 3 not yet received.
        return db.rawQuery(topicRoomsSql(projection, null), new String[] {RoomTable.TYPE_TOPIC});
    }

    /** room/topic_channel_unread_message/room_id/*: the same for one topic room. */
    protected Cursor getTopicUnreadMessageCountByRoomId(Uri uri, SQLiteDatabase db, String[] projection) {
        // The arguments follow the placeholder order: type first, then room id.
        return db.rawQuery(topicRoomsSql(projection, "room.room_id = ?"),
                new String[] {RoomTable.TYPE_TOPIC, uri.getLastPathSegment()});
    }

    /** room_user: every room, one row per room and user (the user columns empty for a room without users). */
    protected Cursor getAllRoomRoomUser(String[] projection, String sortOrder, SQLiteDatabase db) {
        // The condition sits in the ON clause, not in WHERE. A room with no users, or only deleted
        // ones, still returns one row with null user columns.
        return db.rawQuery(select(projection, "room LEFT OUTER JOIN room_user ON room_user.room_id = room.room_id AND "
                + ROOM_USER_NOT_DELETED, null, null, sortOrder), null);
    }

    /** room/*: a room, one row per user of it. */
    protected Cursor getRoomForId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The room id binds to the single placeholder in the WHERE clause.
        return db.rawQuery(select(projection, DDProvider.Joins.ROOM_JOINS_ROOM_USER,
                "room.room_id = ? AND " + ROOM_USER_NOT_DELETED, null, sortOrder), new String[] {uri.getLastPathSegment()});
    }

    /**
     * room/type/*: the rooms of a type, one row per room, with its user (the other person of a group
     * conversation) and its latest message.
     */
    protected Cursor getAllRoomsAndUserAndLatestMessage(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // The correlated subquery keeps only each room's highest message_index. A room with no
        // messages survives through message._id IS NULL.
        String where = "room.type = ? AND (message._id IS NULL OR message.message_index ="
                + " (SELECT MAX(latest.message_index) FROM message latest WHERE latest.room_id = room.room_id))";
        // Grouping by room_id leaves one row per room even if message-state rows multiply it.
        return db.rawQuery(select(projection, DDProvider.Joins.ROOM_JOINS_MESSAGE_JOINS_MESSAGE_STATE, where,
                "room.room_id", sortOrder), new String[] {uri.getLastPathSegment()});
    }

    /** session_channel_room/item/*: the chat room of a session. */
    protected Cursor getRoomForItemId(Uri uri, String[] projection, SQLiteDatabase db) {
        // Looks up session_channel by item id. Duplicate rows are dropped.
        return db.query(true, "session_channel", projection, "item_id = ?", new String[] {uri.getLastPathSegment()},
                null, null, null, null);
    }

    /** room_user/room_id/*: the users of a room. */
    protected Cursor getUsersForRoomId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        // Grouping by user id leaves one row per user of the room.
        return db.rawQuery(select(projection, "room_user LEFT OUTER JOIN user ON room_user.user_id = user.user_id",
                "room_user.room_id = ? AND " + ROOM_USER_NOT_DELETED, "room_user.user_id", sortOrder),
                new String[] {uri.getLastPathSegment()});
    }

    private static String topicRoomsSql(String[] projection, String extraSelection) {
        // Only topic rooms the user is a member of are counted.
        String where = "room.type = ? AND room.is_member = 1";
        if (extraSelection != null) {
            where += " AND " + extraSelection;
        }
        return select(projection, DDProvider.Joins.ROOM_JOINS_MESSAGE, where, "room.room_id", null);
    }

    /**
     * A null where omits WHERE, a null groupBy omits GROUP BY, and a blank sortOrder omits ORDER
     * BY. The clauses are appended in the order SQL requires.
     */
    private static String select(String[] projection, String tables, String where, String groupBy, String sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT distinct ").append(DAOUtils.getColumsfromProj(projection))
                .append(" FROM ").append(tables);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (StringUtils.isNotBlank(sortOrder)) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return sql.toString();
    }
}
