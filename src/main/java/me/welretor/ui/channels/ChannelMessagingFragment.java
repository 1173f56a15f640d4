package me.welretor.ui.channels;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.events.ChannelEvents;
import me.welretor.image.Utils;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

/**
 * The room of a topic channel: its messages with their authors, newest at the bottom. Everybody sees them;
 * members post, others get a join button instead. The menu opens the channel's info.
 */
public class ChannelMessagingFragment extends BaseMessagingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The messages of a channel room (message/channel) with their authors; the columns {@link ChannelAdapter},
     * {@link me.welretor.api.model.v2.channels.ChannelMessageUser} and
     * {@link ChannelRoomNetworkAdapter#getChannelUsers} read.
     */
    static final String[] CHANNEL_MESSAGE_PROJECTION = {
            "message._id",
            "message.room_id",
            "message.message_index",
            "message.type",
            "message.user_id",
            "message.created",
            "message.data",
            "user.image_url",
            "user.first_name",
            "user.last_name"
    };
    /** The column of the message index in the messaging projections. */
    static final int MESSAGE_INDEX = 2;

    /**
     * Ids within this fragment's LoaderManager. refreshCursorLoader reloads both.
     */
    private static final int ROOM_LOADER_ID = 2100;
    private static final int MESSAGES_LOADER_ID = 2101;

    private ChannelAdapter mAdapter;
    private Room mRoom;
    /**
     * Topic until the cached room or the room loader says otherwise.
     */
    private String mRoomType = RoomTable.TYPE_TOPIC;
    /**
     * Keeps triggerDataSync to once per fragment, on the first room row.
     */
    private boolean mHasSynced;
    /**
     * Keeps the room fetch to once, even if the room loader comes back empty again.
     */
    private boolean mHasRequestedRooms;
    private final ChannelRoomNetworkAdapter mUserFetcher = new ChannelRoomNetworkAdapter();
    /**
     * Changes are delivered on the looper of the thread that builds the fragment.
     */
    private final ContentObserver mChatObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            refreshCursorLoader();
        }
    };

    @Override
    protected String getRoomId() {
        return mRoomId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here: without them this throws.
        mRoomId = getArguments().getString(MessagingActivity.ARG_ROOM_ID);
        // The cached room gives the title and membership at once, before the loaders finish.
        // Without it the defaults stay.
        Room room = StringUtils.isNotEmpty(mRoomId) ? mChannelCache.getRoomForId(mRoomId) : null;
        if (room != null) {
            mRoomTitle = room.getTitle();
            isMember = room.isMember();
            memberCount = room.getMemberCount();
            mRoomType = room.getType();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdapter = new ChannelAdapter(mContext, null);
        mRecyclerView.setAdapter(mAdapter);
        // Set again only when membership or room type changes, or on a join event.
        mMessageComposeLayout.setInfo(mRoomId, mRoomType, Utils.isNetworkConnected(mContext), null, isRoomOpen, isMember);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isNotBlank(mRoomTitle)) {
            setActionBarTitle(mRoomTitle);
        }
        // Without a room id there is no observer and no loader, and the list stays empty.
        if (StringUtils.isNotEmpty(mRoomId)) {
            // A change that arrives before the loaders exist does nothing, because reloadLoaders
            // skips ids with no loader.
            registerChatObserver(mContext, mChatObserver);
            getLoaderManager().initLoader(ROOM_LOADER_ID, null, this);
            getLoaderManager().initLoader(MESSAGES_LOADER_ID, null, this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated. The observer holds this fragment.
        mContext.getContentResolver().unregisterContentObserver(mChatObserver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The same id is matched in onOptionsItemSelected.
        menu.add(Menu.NONE, R.id.w3chat_menu_channel_info, Menu.NONE, R.string.w3chat_channel_info);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.w3chat_menu_channel_info) {
            // mRoom stays null until the room loader delivers a row; the info then gets an empty
            // description.
            String description = mRoom != null ? mRoom.getDescription() : null;
            startActivity(ChannelInfoActivity.createIntent(mContext, mRoomId, StringUtils.defaultString(mRoomTitle),
                    StringUtils.defaultString(description), isMember));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the room and its messages again.
     */
    @Override
    protected void refreshCursorLoader() {
        // A change posted before the observer was unregistered can still arrive after the fragment
        // is detached.
        if (isAdded() && StringUtils.isNotEmpty(mRoomId)) {
            reloadLoaders(this, ROOM_LOADER_ID, MESSAGES_LOADER_ID);
        }
    }

    /**
     * EventBus event: the user has joined the channel from this screen's join button.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ChannelEvents.TopicChannelJoinEvent event) {
        // Marks the user a member at once, without waiting for the room loader. Other screens and
        // repeat events are ignored.
        if (event.isSuccess() && isResumed() && !isMember) {
            isMember = true;
            memberCount = event.getMemberCount();
            mMessageComposeLayout.setInfo(mRoomId, mRoomType, Utils.isNetworkConnected(mContext), null, isRoomOpen, isMember);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == ROOM_LOADER_ID) {
            return new CursorLoader(mContext, RoomTable.buildRoomForIdUri(mRoomId), UtilCursor.IRoomRoomUserQuery.PROJECTION,
                    null, null, null);
        }
        // mBeginIndex and mEndIndex are fixed into the uri when the loader is created.
        // reloadLoaders reuses the loader and keeps that range.
        return new CursorLoader(mContext, MessageTable.buildMessagingUri(mRoomId, mBeginIndex, mEndIndex, MessageTable.ROOM_TYPE_CHANNEL),
                CHANNEL_MESSAGE_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == ROOM_LOADER_ID) {
            // moveToFirst is false on an empty cursor, so an uncached room goes to the fetch
            // below.
            if (cursor != null && cursor.moveToFirst()) {
                bindRoom(Room.createCacheRoom(cursor));
            } else if (!mHasRequestedRooms) {
                // not cached yet (e.g. opened from a link): fetch the rooms, the loader runs again when they are stored
                mHasRequestedRooms = true;
                // If the fetch stores nothing, the values from onCreate remain.
                new ChannelRoomNetworkAdapter().fetchRooms();
            }
        } else {
            // The adapter gets the cursor first. rememberReceivedMessages puts the cursor's
            // position back before the adapter uses it again.
            mCursor = cursor;
            mAdapter.swapCursor(cursor);
            rememberReceivedMessages(mContext, mRoomId, cursor);
            mUserFetcher.getChannelUsers(cursor);
            // New messages are followed only when the user is within the first two positions.
            // Someone reading further back is not pulled away.
            if (mLayoutManager.findFirstVisibleItemPosition() <= 1) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the messages cursor is held by the adapter; the room cursor is not kept.
        if (loader.getId() == MESSAGES_LOADER_ID) {
            mCursor = null;
            mAdapter.swapCursor(null);
        }
    }

    private void bindRoom(Room room) {
        mRoom = room;
        // A blank stored title never replaces a known one. The action bar is set only on a real
        // change.
        if (StringUtils.isNotBlank(room.getTitle()) && !room.getTitle().equals(mRoomTitle)) {
            mRoomTitle = room.getTitle();
            setActionBarTitle(mRoomTitle);
        }
        memberCount = room.getMemberCount();
        // Every change of chat data reloads this loader, so the compose layout is rebuilt only
        // when membership or type differ.
        boolean changed = room.isMember() != isMember || !StringUtils.equals(room.getType(), mRoomType);
        isMember = room.isMember();
        mRoomType = room.getType();
        if (changed) {
            mMessageComposeLayout.setInfo(mRoomId, mRoomType, Utils.isNetworkConnected(mContext), null, isRoomOpen, isMember);
        }
        if (!mHasSynced) {
            mHasSynced = true;
            triggerDataSync(room);
        }
    }

    /**
     * Listens for changes of the stored rooms, messages, users and blocked users (in the chat screens).
     */
    static void registerChatObserver(Context context, ContentObserver observer) {
        // notifyForDescendants is true, so a change to any uri under these tables, such as one
        // room's, counts.
        context.getContentResolver().registerContentObserver(MessageTable.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(RoomTable.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(UserTable.CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(ChannelBlockUserTable.CONTENT_URI, true, observer);
    }

    /**
     * Loads the fragment's loaders again after a change of the chat data: a loader that is loading starts over.
     * (The support library's restartLoader, called again while the restarted loader is still loading, can lose
     * the later load and leave the screen with stale data.)
     */
    static void reloadLoaders(Fragment fragment, int... ids) {
        for (int id : ids) {
            Loader<Cursor> loader = fragment.getLoaderManager().getLoader(id);
            if (loader != null) {
                // A started loader loads again at once and replaces a running load. A stopped one
                // is marked changed and loads when started.
                loader.onContentChanged();
            }
        }
    }

    /**
     * Remembers the newest message of the room the server has sent (later fetches start after it) and that the
     * user has read it. Messages still being sent carry temporary indexes from
     * {@link ChannelStateManager#getCurrentMaxMessageIndex} and are left out.
     *
     * @param cursor messages of the room, the message index in {@link #MESSAGE_INDEX}
     */
    static void rememberReceivedMessages(Context context, String roomId, Cursor cursor) {
        if (cursor == null || StringUtils.isEmpty(roomId)) {
            return;
        }
        // With no qualifying message latest stays 0. Because both values are only ever raised
        // below, nothing is stored.
        int latest = 0;
        // The same cursor is bound to the adapter, so its position is put back afterwards.
        int position = cursor.getPosition();
        if (cursor.moveToFirst()) {
            do {
                int index = cursor.getInt(MESSAGE_INDEX);
                // Indexes at or above Integer.MAX_VALUE / 2 (1073741823) count as temporary. A
                // server index of 540 counts; 1073741900 does not.
                if (index < Integer.MAX_VALUE / 2 && index > latest) {
                    latest = index;
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(position);
        // Only moves forward, so an older or partial range never lowers the stored index.
        if (latest > ChannelStateManager.getLastReceivedMessageForRoomId(context, roomId)) {
            ChannelStateManager.setLastReceivedMessageForRoomId(context, roomId, latest);
        }
        // Showing the messages counts them as read; the read mark also only moves forward.
        if (latest > ChannelStateManager.getLatestReadMessageForRoomid(context, roomId)) {
            ChannelStateManager.setLatestMessageForRoomId(context, roomId, latest);
        }
    }
}
