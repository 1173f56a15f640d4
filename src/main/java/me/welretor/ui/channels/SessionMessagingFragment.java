/*
 * Shows a session's chat room inside the session details once the room is known. Three cursor
 * loaders are chained. The mapping loader yields the room id. If no mapping is stored, the
 * MessagingManager is asked once for the session channel, and a successful SessionChannelEvent
 * re-queries the mapping. A found id goes to openRoom, which starts the room loader (bound by
 * bindRoom) and the messages loader (fed to the adapter). One ContentObserver restarts the loaders
 * whenever chat content or the mapping table changes. mRoomId, isRoomOpen, isMember and
 * memberCount are inherited state, and each change is pushed to the compose layout through
 * setInfo.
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

import me.welretor.R;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.SessionRoomMappingTable;
import me.welretor.events.ChannelEvents;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.agenda.details.FragmentLifecycleListener;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * The chat channel of a session, a tab of the session's details. The session's room is looked up locally,
 * or asked of the server (which creates it on first use); then it works as a topic channel's room.
 */
public class SessionMessagingFragment extends BaseMessagingFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        FragmentLifecycleListener {

    /**
     * Loader ids for this fragment's LoaderManager; onCreateLoader builds the message query in its
     * default branch, so any id other than the first two gets a messages loader.
     */
    private static final int SESSION_ROOM_LOADER_ID = 2200;
    private static final int ROOM_LOADER_ID = 2201;
    private static final int MESSAGES_LOADER_ID = 2202;
    /**
     * A single column, read at index 0 in onLoadFinished.
     */
    private static final String[] SESSION_ROOM_PROJECTION = {SessionRoomMappingTable.SessionRoomColumns.ROOM_ID};

    private String mItemId;
    /**
     * Starts as the session type; bindRoom replaces it with the stored room's type and re-sends
     * setInfo only when the two differ.
     */
    private String mRoomType = RoomTable.TYPE_SESSION;
    private ChannelAdapter mAdapter;
    /**
     * Set when the server is asked, so the request goes out at most once per fragment instance,
     * and SessionChannelEvents arriving before that are ignored.
     */
    private boolean mHasRequestedChannel;
    /**
     * The room loader reruns on every observed change, but this flag lets only its first result
     * trigger a data sync.
     */
    private boolean mHasSynced;
    private final ChannelRoomNetworkAdapter mUserFetcher = new ChannelRoomNetworkAdapter();
    /**
     * The Handler binds to the looper of the thread that creates the fragment, so onChange runs
     * there; every change restarts the loaders through refreshCursorLoader.
     */
    private final ContentObserver mChatObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            refreshCursorLoader();
        }
    };

    /**
     * @param itemId the session
     */
    public static SessionMessagingFragment newInstance(String itemId) {
        SessionMessagingFragment fragment = new SessionMessagingFragment();
        Bundle args = new Bundle();
        // Read back in onCreate; getArguments is never null for instances built here.
        args.putString(BaseFragment.ARGS, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getRoomId() {
        // Empty until openRoom sets it from the session-room mapping.
        return mRoomId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemId = getArguments().getString(BaseFragment.ARGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter starts without a cursor; the messages loader swaps one in.
        mAdapter = new ChannelAdapter(mContext, null);
        mAdapter.setItemId(mItemId);
        mRecyclerView.setAdapter(mAdapter);
        mMessageComposeLayout.setItemId(mItemId);
        // At this point mRoomId may still be empty; openRoom and bindRoom call setInfo again once
        // the room is known.
        mMessageComposeLayout.setInfo(mRoomId, mRoomType, Utils.isNetworkConnected(mContext), null, isRoomOpen, isMember);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same observer watches both the chat content and the mapping table (with
        // descendants), so one unregister call in onDestroyView removes it from both.
        ChannelMessagingFragment.registerChatObserver(mContext, mChatObserver);
        mContext.getContentResolver().registerContentObserver(SessionRoomMappingTable.CONTENT_URI, true, mChatObserver);
        getLoaderManager().initLoader(SESSION_ROOM_LOADER_ID, null, this);
        // mRoomId is kept on the fragment instance, so when the view is recreated after openRoom
        // has run, the room and messages loaders start at once.
        if (StringUtils.isNotEmpty(mRoomId)) {
            getLoaderManager().initLoader(ROOM_LOADER_ID, null, this);
            getLoaderManager().initLoader(MESSAGES_LOADER_ID, null, this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer from every URI it was registered for.
        mContext.getContentResolver().unregisterContentObserver(mChatObserver);
    }

    /**
     * Tracks a view of the session's room; called by the session details when the tab is shown.
     */
    @Override
    public void trackRoomViewing() {
        super.trackRoomViewing();
    }

    /**
     * The tab is left: the keyboard goes and the text typed is kept for later.
     */
    @Override
    public void onPauseFragment() {
        // The tab can be left before this fragment's view exists, so the compose layout may still
        // be null.
        if (mMessageComposeLayout != null) {
            mMessageComposeLayout.dismissKeyboard();
            mMessageComposeLayout.saveState();
        }
    }

    @Override
    protected void refreshCursorLoader() {
        // Observer callbacks and events can arrive after the fragment is detached, when
        // getLoaderManager must not be used.
        if (!isAdded()) {
            return;
        }
        // restartLoader, not initLoader, so each query runs again with the current room id and
        // message window.
        getLoaderManager().restartLoader(SESSION_ROOM_LOADER_ID, null, this);
        if (StringUtils.isNotEmpty(mRoomId)) {
            getLoaderManager().restartLoader(ROOM_LOADER_ID, null, this);
            getLoaderManager().restartLoader(MESSAGES_LOADER_ID, null, this);
        }
    }

    /**
     * EventBus event: the session's channel has been asked of the server (and stored when found).
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ChannelEvents.SessionChannelEvent event) {
        // Ignored unless this fragment asked for the channel, the room is still unknown and the
        // fragment is attached.
        if (!mHasRequestedChannel || StringUtils.isNotEmpty(mRoomId) || !isAdded()) {
            return;
        }
        if (event.isSuccess()) {
            // On success the mapping is re-queried, and a row with a room id leads to openRoom.
            getLoaderManager().restartLoader(SESSION_ROOM_LOADER_ID, null, this);
        } else if (getUserVisibleHint()) {
            Toast.makeText(mContext, R.string.w3chat_session_channel_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * EventBus event: the user has joined the channel from this screen's join button.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ChannelEvents.TopicChannelJoinEvent event) {
        // The event carries no room check here; it only turns a non-member of an open room into a
        // member while the fragment is resumed.
        if (event.isSuccess() && isResumed() && isRoomOpen && !isMember) {
            isMember = true;
            memberCount = event.getMemberCount();
            mMessageComposeLayout.setInfo(mRoomId, mRoomType, Utils.isNetworkConnected(mContext), null, isRoomOpen, isMember);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case SESSION_ROOM_LOADER_ID:
                return new CursorLoader(mContext, SessionRoomMappingTable.buildRoomForItemIdUri(mItemId), SESSION_ROOM_PROJECTION,
                        null, null, null);
            case ROOM_LOADER_ID:
                return new CursorLoader(mContext, RoomTable.buildRoomForIdUri(mRoomId), UtilCursor.IRoomRoomUserQuery.PROJECTION,
                        null, null, null);
            default:
                // The messages between the inherited mBeginIndex and mEndIndex, queried as channel
                // messages.
                return new CursorLoader(mContext, MessageTable.buildMessagingUri(mRoomId, mBeginIndex, mEndIndex, MessageTable.ROOM_TYPE_CHANNEL),
                        ChannelMessagingFragment.CHANNEL_MESSAGE_PROJECTION, null, null, null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case SESSION_ROOM_LOADER_ID:
                if (cursor != null && cursor.moveToFirst()) {
                    String roomId = cursor.getString(0);
                    // The empty check makes the room open only once, although the mapping loader
                    // reruns on every observed change.
                    if (StringUtils.isEmpty(mRoomId) && StringUtils.isNotEmpty(roomId)) {
                        openRoom(roomId);
                    }
                } else if (!mHasRequestedChannel) {
                    mHasRequestedChannel = true;
                    mChannelCache.getSessionChannel(mItemId);
                }
                break;
            case ROOM_LOADER_ID:
                if (cursor != null && cursor.moveToFirst()) {
                    bindRoom(Room.createCacheRoom(cursor));
                }
                break;
            default:
                // mCursor keeps the cursor for the base class, while the adapter shows it.
                mCursor = cursor;
                mAdapter.swapCursor(cursor);
                ChannelMessagingFragment.rememberReceivedMessages(mContext, mRoomId, cursor);
                mUserFetcher.getChannelUsers(cursor);
                // The list is moved to position 0 only when its first visible item is already at
                // position 0 or 1, so a user reading further away is not pulled back.
                if (mLayoutManager.findFirstVisibleItemPosition() <= 1) {
                    mRecyclerView.scrollToPosition(0);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the messages cursor is held by the adapter; the other two loaders' cursors are read
        // once in onLoadFinished.
        if (loader.getId() == MESSAGES_LOADER_ID) {
            mCursor = null;
            mAdapter.swapCursor(null);
        }
    }

    /**
     * The session's room is known: show it and listen to it.
     */
    private void openRoom(String roomId) {
        DDLog.d("SessionMessagingFragment", "Session " + mItemId + " has room " + roomId);
        mRoomId = roomId;
        isRoomOpen = true;
        mMessageComposeLayout.setInfo(mRoomId, mRoomType, Utils.isNetworkConnected(mContext), null, isRoomOpen, isMember);
        // restartLoader creates these loaders if onActivityCreated skipped them because the room
        // id was empty.
        getLoaderManager().restartLoader(ROOM_LOADER_ID, null, this);
        getLoaderManager().restartLoader(MESSAGES_LOADER_ID, null, this);
        // Tracking, the web socket and the compose layout's open state are set here only while
        // resumed; otherwise this method skips them.
        if (isResumed()) {
            if (getUserVisibleHint()) {
                trackRoomViewing();
            }
            setupWebSocket();
            mMessageComposeLayout.setIsRoomOpen(isRoomOpen);
        }
    }

    private void bindRoom(Room room) {
        memberCount = room.getMemberCount();
        // Computed before the fields are overwritten. For example, stored isMember false and
        // room.isMember() true gives changed true and a new setInfo.
        boolean changed = room.isMember() != isMember || !StringUtils.equals(room.getType(), mRoomType);
        isMember = room.isMember();
        mRoomType = room.getType();
        if (changed) {
            mMessageComposeLayout.setInfo(mRoomId, mRoomType, Utils.isNetworkConnected(mContext), null, isRoomOpen, isMember);
        }
        // Only the first room result syncs, because later results come from the same
        // observer-driven restarts.
        if (!mHasSynced) {
            mHasSynced = true;
            triggerDataSync(room);
        }
    }
}
