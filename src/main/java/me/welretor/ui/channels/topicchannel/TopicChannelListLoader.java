/*
 * Reads the topic rooms from the content provider, ordered by their sort order and then by
 * case-insensitive title, and builds one view model per row. For rooms the user has joined, the
 * unread count is the room's stored message count minus the last read index from
 * ChannelStateManager, never below 0. BaseContentLoader reloads whenever the room or message URIs
 * change.
 */
package me.welretor.ui.channels.topicchannel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.ChannelStateManager;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.ui.BaseContentLoader;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Loads the topic channels from the local rooms (room/type/TOPIC), in the event's order, with the number of
 * messages the user hasn't read in the channels he is a member of. Loads again when rooms or messages change.
 */
public class TopicChannelListLoader extends BaseContentLoader<List<TopicChannelViewModel>> {

    private static final String TAG = LogUtils.getTag(TopicChannelListLoader.class);

    private static final String[] PROJECTION = {
            "room._id",
            "room.room_id",
            "room.title",
            "room.description",
            "room.image",
            "room.member_count",
            "room.is_member",
            "room.count"
    };
    /**
     * Indexes into PROJECTION; index 0, room._id, is selected but not read.
     */
    private static final int ROOM_ID = 1;
    private static final int TITLE = 2;
    private static final int DESCRIPTION = 3;
    private static final int IMAGE = 4;
    private static final int MEMBER_COUNT = 5;
    private static final int IS_MEMBER = 6;
    private static final int COUNT = 7;
    private static final String SORT = "room.sort_order ASC, room.title COLLATE NOCASE ASC";

    public TopicChannelListLoader(Context context) {
        super(context);
    }

    @Override
    public List<TopicChannelViewModel> loadInBackground() {
        List<TopicChannelViewModel> channels = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(RoomTable.buildRoomForTypeUri(RoomTable.TYPE_TOPIC),
                PROJECTION, null, null, SORT);
        // A null cursor from the provider gives an empty list.
        if (cursor == null) {
            return channels;
        }
        try {
            while (cursor.moveToNext()) {
                TopicChannelViewModel channel = new TopicChannelViewModel();
                channel.roomId = cursor.getString(ROOM_ID);
                channel.title = cursor.getString(TITLE);
                channel.description = cursor.getString(DESCRIPTION);
                channel.imageUrl = cursor.getString(IMAGE);
                channel.memberCount = cursor.getInt(MEMBER_COUNT);
                // is_member is stored as an integer, and only 1 counts as a member.
                channel.isMember = cursor.getInt(IS_MEMBER) == 1;
                if (channel.isMember) {
                    int lastRead = ChannelStateManager.getLatestReadMessageForRoomid(getContext(), channel.roomId);
                    // Example: count 12 and last read 9 gives 3. A negative last read counts as 0,
                    // giving 12, and last read 15 gives 0. Non-members keep 0.
                    channel.unReadMessageCount = Math.max(0, cursor.getInt(COUNT) - Math.max(lastRead, 0));
                }
                channels.add(channel);
            }
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return channels;
    }

    @Override
    protected Uri[] getObservedUris() {
        return new Uri[] {RoomTable.CONTENT_URI, MessageTable.CONTENT_URI};
    }
}
