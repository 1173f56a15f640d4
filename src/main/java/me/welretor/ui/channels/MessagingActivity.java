package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * A chat screen: a conversation with one person ({@link DirectMessagingFragment}) or a topic channel's room
 * ({@link ChannelMessagingFragment}). The extras are the arguments {@link BaseMessagingFragment} reads.
 */
public class MessagingActivity extends TabFragmentActivity {

    /** The room id; empty for a conversation whose room is not known yet. */
    public static final String ARG_ROOM_ID = "roomId";
    /** The room type, {@link RoomTable#TYPE_GROUP} for a conversation, {@link RoomTable#TYPE_TOPIC} for a channel. */
    public static final String ARG_ROOM_TYPE = "roomType";
    /**
     * Private keys: only the factory methods below put these extras.
     */
    private static final String ARG_BEGIN_INDEX = "beginIndex";
    private static final String ARG_SENDER = "sender";

    /**
     * Set by the injection in onCreate; onCreatePane needs it for channel titles.
     */
    @Inject
    MessagingManager mChannelCache;

    /**
     * A conversation with a person.
     *
     * @param roomId     the conversation's room, or empty to find (or create) the room with the person
     * @param beginIndex the first message shown
     * @param sender     the person
     */
    public static Intent createIntentDirectMessaging(Context context, String roomId, int beginIndex, User sender) {
        Intent intent = new Intent(context, MessagingActivity.class);
        // defaultString turns a null room id into an empty string, so this extra is never null.
        intent.putExtra(ARG_ROOM_ID, StringUtils.defaultString(roomId));
        intent.putExtra(ARG_ROOM_TYPE, RoomTable.TYPE_GROUP);
        intent.putExtra(ARG_BEGIN_INDEX, beginIndex);
        // Read back in onCreatePane with getSerializableExtra.
        intent.putExtra(ARG_SENDER, sender);
        return intent;
    }

    /**
     * The room of a topic channel (route dd://channels/&lt;roomId&gt;).
     */
    public static Intent createIntentChannelRoom(Context context, String roomId) {
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ARG_ROOM_ID, roomId);
        intent.putExtra(ARG_ROOM_TYPE, RoomTable.TYPE_TOPIC);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injects before super.onCreate, so mChannelCache is already set if the pane is created
        // there.
        WelreTorApplication.getInstance().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment onCreatePane() {
        Intent intent = getIntent();
        Bundle args = new Bundle();
        Fragment fragment;
        // Any other type, a missing one included, opens the channel fragment.
        if (RoomTable.TYPE_GROUP.equals(intent.getStringExtra(ARG_ROOM_TYPE))) {
            fragment = new DirectMessagingFragment();
            User sender = (User) intent.getSerializableExtra(ARG_SENDER);
            // Without a sender, or with a blank name, no title is put in the arguments.
            if (sender != null && StringUtils.isNotBlank(sender.createUserViewName())) {
                args.putString(BaseFragment.TITLE_KEY, sender.createUserViewName());
            }
        } else {
            fragment = new ChannelMessagingFragment();
            String roomId = intent.getStringExtra(ARG_ROOM_ID);
            // An empty or missing room id skips the cache lookup, and the title with it.
            Room room = StringUtils.isNotEmpty(roomId) ? mChannelCache.getRoomForId(roomId) : null;
            if (room != null && StringUtils.isNotBlank(room.getTitle())) {
                args.putString(BaseFragment.TITLE_KEY, room.getTitle());
            }
        }
        fragment.setArguments(args);
        return fragment;
    }
}
