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
import me.welretor.api.model.v2.channels.Message;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.model.BaseModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Chat messages. A message of a blocked user is shown only if it was sent before the user was blocked.
 */
public class MessageDAO extends BaseDao {

    /**
     * Needs the blocked-user table joined under the name channel_blocked_user. No block row means
     * the message is shown. Otherwise, only messages created before block_time are shown.
     */
    private static final String NOT_BLOCKED = "(channel_blocked_user.user_id IS NULL"
            + " OR message.created < channel_blocked_user.block_time)";

    @Override
    public String type() {
        return "Message";
    }

    /** Stores messages fetched from the chat server and refreshes the conversations showing them. */
    @SuppressWarnings("unchecked")
    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... extras) throws Exception {
        // The messages become provider operations that are applied as one batch against the app's
        // authority.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>(
                new RemoteContentHandler().parseMessages((List<Message>) data));
        ContentResolver resolver = context.getContentResolver();
        resolver.applyBatch(context.getString(R.string.provider_authority), batch);
        resolver.notifyChange(MessageTable.CONTENT_URI, null);
        // The search and channel listings are notified explicitly as well as the main message URI.
        resolver.notifyChange(MessageTable.SEARCH_URI, null);
        resolver.notifyChange(MessageTable.CONTENT_URI.buildUpon().appendPath("channel").build(), null);
    }

    /**
     * message/latest/room_id/*: the latest shown message of a room; with a block_time parameter, the latest
     * one sent before that time.
     */
    protected Cursor getLatestUnblockedMessageInRoom(Uri uri, String[] projection, SQLiteDatabase db) {
        List<String> args = new ArrayList<>();
        // The room id is the last path segment.
        args.add(uri.getLastPathSegment());
        String sql = "SELECT " + DAOUtils.getColumsfromProj(projection) + " FROM " + DDProvider.Joins.MESSAGE_JOINS_BLOCKED_USER
                + " WHERE message.room_id = ? AND UPPER(message.type) IN " + MessageTable.getValidTypes() + " AND " + NOT_BLOCKED;
        String blockTime = uri.getQueryParameter("block_time");
        // A blank block_time adds no time bound. The parameters stay in placeholder order: room
        // id, then block time.
        if (StringUtils.isNotBlank(blockTime)) {
            sql += " AND message.created < ?";
            args.add(blockTime);
        }
        // message_index orders a room's messages, so the highest index is the latest.
        sql += " ORDER BY message.message_index DESC LIMIT 1";
        return db.rawQuery(sql, args.toArray(new String[args.size()]));
    }

    /** message/room_id/* /message_index/*: one message of a room. */
    protected Cursor getMessagesForRoomIdAndIndex(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        List<String> segments = uri.getPathSegments();
        // GROUP BY message._id keeps one row per message even if the user or block joins match
        // more than once.
        String sql = "SELECT distinct " + DAOUtils.getColumsfromProj(projection) + " FROM " + DDProvider.Joins.MESSAGE_JOINS_USER_JOINS_BLOCKED_USER
                + " WHERE message.room_id = ? AND message.message_index = ?"
                + " GROUP BY message._id";
        if (StringUtils.isNotBlank(sortOrder)) {
            sql += " ORDER BY " + sortOrder;
        }
        // For message/room_id/r1/message_index/7, segment 2 is "r1" and segment 4 is "7".
        return db.rawQuery(sql, new String[] {segments.get(2), segments.get(4)});
    }

    /**
     * message/search (mode 0, a group conversation) and message/channel (mode 1, a topic or session channel):
     * the shown messages of the room given by the roomId parameter from beginIndex up to endIndex (when given),
     * with their authors; newest first unless sorted.
     */
    protected Cursor searchMessages(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db, int mode) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("message.room_id = ?");
        // The roomId parameter is required. Without it the first bound argument is null and the
        // query fails.
        args.add(uri.getQueryParameter(MessageTable.ROOM_ID));
        String beginIndex = uri.getQueryParameter(MessageTable.BEGIN_INDEX);
        // Both bounds are inclusive, and a blank one is left out. For example, beginIndex=10 and
        // endIndex=20 select indices 10 to 20. Arguments are added in placeholder order.
        if (StringUtils.isNotBlank(beginIndex)) {
            where.append(" AND message.message_index >= ?");
            args.add(beginIndex);
        }
        String endIndex = uri.getQueryParameter(MessageTable.END_INDEX);
        if (StringUtils.isNotBlank(endIndex)) {
            where.append(" AND message.message_index <= ?");
            args.add(endIndex);
        }
        where.append(" AND UPPER(message.type) IN ").append(MessageTable.getValidTypes());
        where.append(" AND ").append(NOT_BLOCKED);
        // both carry the author's user row
        String tables = mode == MessageTable.ROOM_TYPE_GROUP
                ? DDProvider.Joins.MESSAGE_JOINS_BLOCKED_USER + " LEFT OUTER JOIN user ON message.user_id = user.user_id"
                : DDProvider.Joins.MESSAGE_JOINS_USER_JOINS_BLOCKED_USER;
        // Grouping by message._id keeps one row per message. The default sort applies only when
        // sortOrder is blank.
        String sql = "SELECT distinct " + DAOUtils.getColumsfromProj(projection) + " FROM " + tables
                + " WHERE " + where + " GROUP BY message._id"
                + " ORDER BY " + (StringUtils.isNotBlank(sortOrder) ? sortOrder : MessageTable.DEFAULT_SORT);
        return db.rawQuery(sql, args.toArray(new String[args.size()]));
    }
}
