/*
 * Lists the user's GROUP rooms from the local database, most recent activity first. Each row shows
 * the other person, the latest message and its time; the row is bold when that message is unread.
 * A CursorLoader over the room-by-type URI feeds a RecyclerView adapter. A content observer on the
 * chat tables reloads that loader whenever stored rooms, messages, users or blocked users change.
 * At start the fragment asks ChannelRoomNetworkAdapter to fetch rooms and blocked users, and each
 * non-empty load is passed to its getData. Tapping a row opens MessagingActivity for that room
 * with the row's user.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * The user's conversations (rooms of type GROUP), the latest first, each with the other person and the latest
 * message; unread ones in bold. Shown inside {@link ChannelsRoomFragment}; a row opens the conversation.
 */
public class ChannelsRoomListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keeps this loader separate from the ones the messaging fragments use.
     */
    private static final int ROOM_LIST_LOADER_ID = 2400;

    /**
     * room/type/GROUP: one row per room with the other person and the latest message. Columns 1, 4, 5, 6, 13
     * and 14 are the ones {@link ChannelRoomNetworkAdapter#getData} reads.
     */
    private static final String[] PROJECTION = {
            "room._id",
            "room.room_id",
            "room.type",
            "room.title",
            "room.count",
            "room_user.user_id",
            "room_user.is_deleted",
            "message.message_index",
            "message.user_id",
            "message.data",
            "message.created",
            "room.created",
            "user.image_url",
            "user.first_name",
            "user.last_name",
            "channel_blocked_user.block_time"
    };
    /**
     * Each index below must match a position in PROJECTION; for example BLOCK_TIME 15 is
     * channel_blocked_user.block_time and IMAGE_URL 12 is user.image_url.
     */
    private static final int ROOM_ID = 1;
    private static final int TITLE = 3;
    private static final int USER_ID = 5;
    private static final int MESSAGE_INDEX = 7;
    private static final int MESSAGE_USER_ID = 8;
    private static final int MESSAGE_DATA = 9;
    private static final int MESSAGE_CREATED = 10;
    private static final int ROOM_CREATED = 11;
    private static final int IMAGE_URL = 12;
    private static final int FIRST_NAME = 13;
    private static final int LAST_NAME = 14;
    private static final int BLOCK_TIME = 15;
    /**
     * A room with no message falls back to its own creation time, so it is ordered among the
     * others instead of going to the end.
     */
    private static final String SORT = "COALESCE(message.created, room.created) DESC";

    private Context mContext;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private RoomAdapter mAdapter;
    private ChannelRoomNetworkAdapter mChannelRoomNetworkAdapter;
    /**
     * The isAdded guard stops the reload once the fragment is no longer attached, since
     * reloadLoaders goes through its loader manager.
     */
    private final ContentObserver mChatObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isAdded()) {
                ChannelMessagingFragment.reloadLoaders(ChannelsRoomListFragment.this, ROOM_LIST_LOADER_ID);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept from attach so that the view code, the observer and the holders can use the
        // activity as their Context.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.channels_room_list_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.channels_room_list_recycler_view);
        mEmptyView = (TextView) view.findViewById(R.id.channels_room_list_empty_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new RoomAdapter();
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer is registered before the loader starts and is removed in onDestroyView.
        ChannelMessagingFragment.registerChatObserver(mContext, mChatObserver);
        getLoaderManager().initLoader(ROOM_LIST_LOADER_ID, null, this);
        // fetch the rooms and blocked users; getData then fetches the messages and people missing
        mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter();
        // The adapter is created after initLoader, so a load delivered before this line skips the
        // getData call in onLoadFinished.
        mChannelRoomNetworkAdapter.fetchRooms();
        mChannelRoomNetworkAdapter.fetchBlockedUsers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // read state may have changed in a conversation
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onActivityCreated, so a destroyed view gets no reloads.
        mContext.getContentResolver().unregisterContentObserver(mChatObserver);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only GROUP rooms are listed, ordered by SORT.
        return new CursorLoader(mContext, RoomTable.buildRoomForTypeUri(RoomTable.TYPE_GROUP), PROJECTION, null, null, SORT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        // A null cursor counts as empty, the same as zero rows; the empty text then replaces the
        // list.
        boolean empty = cursor == null || cursor.getCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // getData only runs for a load with rows and once the network adapter exists.
        if (!empty && mChannelRoomNetworkAdapter != null) {
            mChannelRoomNetworkAdapter.getData(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    private class RoomAdapter extends RecyclerView.Adapter<RoomViewHolder> {
        /**
         * The adapter only reads this cursor; the loader owns it.
         */
        private Cursor mCursor;

        void swapCursor(Cursor cursor) {
            mCursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RoomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_room_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RoomViewHolder holder, int position) {
            // Nothing is bound when there is no cursor or the position is past its end.
            if (mCursor != null && mCursor.moveToPosition(position)) {
                holder.bind(mCursor);
            }
        }

        @Override
        public int getItemCount() {
            // A closed cursor counts as zero rows, so no row is bound from it.
            return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
        }
    }

    private class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CircularPersonView mPersonView;
        private final TextView mNameView;
        private final TextView mTimeView;
        private final TextView mMessageView;
        private String mRoomId;
        private User mUser;

        RoomViewHolder(View view) {
            super(view);
            mPersonView = (CircularPersonView) view.findViewById(R.id.channels_room_item_person);
            mNameView = (TextView) view.findViewById(R.id.channels_room_item_name);
            mTimeView = (TextView) view.findViewById(R.id.channels_room_item_time);
            mMessageView = (TextView) view.findViewById(R.id.channels_room_item_message);
            view.setOnClickListener(this);
        }

        void bind(Cursor cursor) {
            // Kept on the holder so a tap can open the room and pass along the user.
            mRoomId = cursor.getString(ROOM_ID);
            mUser = User.createUserForCircularPersonView(cursor.getString(USER_ID), cursor.getString(FIRST_NAME),
                    cursor.getString(LAST_NAME), cursor.getString(IMAGE_URL), null);
            String name = mUser.createFullUserNameString();
            // When the person has no name, the row shows the room title instead.
            mNameView.setText(StringUtils.isNotBlank(name) ? name : cursor.getString(TITLE));
            // A person view is shown only when both a user id and a name exist; otherwise a
            // generic view is made from the room title.
            if (StringUtils.isNotBlank(mUser.getUserId()) && StringUtils.isNotBlank(name)) {
                mPersonView.setUserData(mUser, CircularPersonView.TYPE_ATTENDEE, null);
            } else {
                mPersonView.setGenericData(null, cursor.getString(TITLE));
            }

            // A null message index means the row has no latest message.
            boolean hasMessage = !cursor.isNull(MESSAGE_INDEX);
            // a blocked person's messages after the block are not shown
            boolean hidden = hasMessage && !cursor.isNull(BLOCK_TIME) && cursor.getLong(MESSAGE_CREATED) >= cursor.getLong(BLOCK_TIME);
            // For example, a message created at 1000 with a block time of 900 is hidden, and the
            // row shows an empty message.
            mMessageView.setText(hasMessage && !hidden ? cursor.getString(MESSAGE_DATA) : "");
            // Without a message the room's creation time is used; a time of 0 or less leaves the
            // time text empty.
            long time = hasMessage ? cursor.getLong(MESSAGE_CREATED) : cursor.getLong(ROOM_CREATED);
            mTimeView.setText(time > 0 ? DateUtils.getDisplayTimeForActivityFeed(new Date(time)) + " " + mContext.getString(R.string.ago) : "");

            // For example, a message with index 12 from another user, in a room whose latest read
            // index is 10, makes the row bold. Hidden messages and the user's own messages never
            // do.
            boolean unread = hasMessage && !hidden
                    && !StringUtils.equals(cursor.getString(MESSAGE_USER_ID), StateManager.getUserId(mContext))
                    && cursor.getInt(MESSAGE_INDEX) > ChannelStateManager.getLatestReadMessageForRoomid(mContext, mRoomId);
            mNameView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
            mMessageView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        }

        @Override
        public void onClick(View v) {
            if (StringUtils.isNotEmpty(mRoomId)) {
                // The holder's last bound room id and user are used, and nothing opens when the
                // row had no room id.
                startActivity(MessagingActivity.createIntentDirectMessaging(mContext, mRoomId, 0, mUser));
            }
        }
    }
}
