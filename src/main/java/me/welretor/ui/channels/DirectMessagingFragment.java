/*
 * Runs a one-to-one conversation held in a room of type GROUP. With a room id in its arguments, it
 * starts the message loader and a one-time sync right away. Without one, the room stays closed
 * until a successful RoomCreationEvent for the current sender supplies the id and opens the room.
 * A content observer on the chat tables reloads the messages while the room is open. Each load is
 * bound to a BaseChatAdapter and records the newest message as received and read.
 */
package me.welretor.ui.channels;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.events.ChannelEvents;
import me.welretor.image.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * A conversation with one person (a room of type GROUP). Opened without a room, it finds or creates the room
 * with the person first ({@link me.welretor.cache.channels.MessagingManager#openDMRoom}).
 */
public class DirectMessagingFragment extends BaseMessagingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The messages of a conversation (message/search); the columns {@link BaseChatAdapter} reads.
     */
    private static final String[] MESSAGE_PROJECTION = {
            "message._id",
            "message.room_id",
            "message.message_index",
            "message.type",
            "message.user_id",
            "message.created",
            "message.data",
            "message.status"
    };
    /**
     * Keeps this loader separate from the ones the other chat screens use.
     */
    private static final int MESSAGES_LOADER_ID = 2300;

    private BaseChatAdapter mAdapter;
    /**
     * Makes sure that triggerDataSync runs only once for each fragment instance.
     */
    private boolean mHasSynced;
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
        mRoomId = getArguments().getString(MessagingActivity.ARG_ROOM_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // without a room, this asks for the room with the sender (onEventMainThread(RoomCreationEvent) gets it)
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdapter = new BaseChatAdapter(mContext, null, mSender);
        mRecyclerView.setAdapter(mAdapter);
        // Direct rooms are always GROUP and the user always counts as a member; the room id may
        // still be null here.
        mMessageComposeLayout.setInfo(mRoomId, RoomTable.TYPE_GROUP, Utils.isNetworkConnected(mContext), mSender, isRoomOpen, true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ChannelMessagingFragment.registerChatObserver(mContext, mChatObserver);
        // With a room given, messages load now; otherwise startRoom waits for the room creation
        // event.
        if (isRoomOpen) {
            startRoom();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.getContentResolver().unregisterContentObserver(mChatObserver);
    }

    @Override
    protected void refreshCursorLoader() {
        // No loader exists before the room is open, so there is nothing to reload.
        if (isAdded() && isRoomOpen) {
            ChannelMessagingFragment.reloadLoaders(this, MESSAGES_LOADER_ID);
        }
    }

    /**
     * EventBus event: the room with the sender has been found or created.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ChannelEvents.RoomCreationEvent event) {
        // Events are ignored once a room is open, when there is no sender, or when the event
        // concerns another person.
        if (isRoomOpen || mSender == null || event.getUser() == null
                || !StringUtils.equals(event.getUser().getUserId(), mSender.getUserId())) {
            return;
        }
        // A failed event, or one without a room id, shows a toast and leaves the room closed.
        if (!event.isSuccess() || StringUtils.isEmpty(event.getRoomId())) {
            if (mContext != null) {
                Toast.makeText(mContext, R.string.w3chat_open_conversation_error, Toast.LENGTH_LONG).show();
            }
            return;
        }
        mRoomId = event.getRoomId();
        isRoomOpen = true;
        if (mMessageComposeLayout == null) {
            // still creating the view, which goes on with the room open
            return;
        }
        mMessageComposeLayout.setInfo(mRoomId, RoomTable.TYPE_GROUP, Utils.isNetworkConnected(mContext), mSender, isRoomOpen, true);
        // startRoom uses the loader manager, so it runs only while the fragment is attached to an
        // activity.
        if (getActivity() != null && isAdded()) {
            startRoom();
        }
        // Viewing tracking, the web socket and the compose state are started here only if the
        // fragment is resumed when the room arrives.
        if (isResumed()) {
            trackRoomViewing();
            setupWebSocket();
            mMessageComposeLayout.setIsRoomOpen(isRoomOpen);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads only the index window mBeginIndex to mEndIndex that the base fragment keeps.
        return new CursorLoader(mContext, MessageTable.buildMessagingUri(mRoomId, mBeginIndex, mEndIndex, MessageTable.ROOM_TYPE_GROUP),
                MESSAGE_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mCursor = cursor;
        mAdapter.swapCursor(cursor);
        // Stores the highest message index in the load as both the last received and the latest
        // read, skipping temporary indexes.
        ChannelMessagingFragment.rememberReceivedMessages(mContext, mRoomId, cursor);
        // If the first visible item is position 0 or 1, the list is scrolled back to position 0.
        if (mLayoutManager.findFirstVisibleItemPosition() <= 1) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursor = null;
        mAdapter.swapCursor(null);
    }

    /**
     * Shows the room's stored messages and fetches the newer ones.
     */
    private void startRoom() {
        // initLoader reuses the loader if it already exists, so a second call does not start a new
        // one.
        getLoaderManager().initLoader(MESSAGES_LOADER_ID, null, this);
        if (!mHasSynced) {
            mHasSynced = true;
            Room room = mChannelCache.getRoomForId(mRoomId);
            if (room == null) {
                // a room not cached yet (just created or found): ask for what follows the last message received
                room = new Room();
                room.setId(mRoomId);
                // For example, when the last received index is 7, the count is set to 8.
                room.setCount(ChannelStateManager.getLastReceivedMessageForRoomId(mContext, mRoomId) + 1);
            }
            triggerDataSync(room);
        }
    }
}
