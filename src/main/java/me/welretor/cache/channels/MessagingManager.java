/*
 * Single entry point for channel messaging: it answers lookups from two in-memory caches and sends
 * changes to the server as background jobs. Block changes update the block cache at once and then
 * queue a job. Room and message actions only queue jobs, except that opening a direct room first
 * checks the room cache and posts a creation event itself when a room exists. The constructor
 * injects the job manager before building the caches.
 */
package me.welretor.cache.channels;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.events.ChannelEvents;
import me.welretor.job.ApiJobManager;
import me.welretor.job.channels.BlockUserJob;
import me.welretor.job.channels.ChannelJoinJob;
import me.welretor.job.channels.ChannelSendMessageJob;
import me.welretor.job.channels.RoomCreationJob;
import me.welretor.job.channels.SessionChannelCreationJob;
import me.welretor.model.User;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("unused")
public class MessagingManager implements ChannelCache {

    /**
     * getInstance creates this lazily and keeps it for the process; the context passed on later
     * calls is ignored.
     */
    private static MessagingManager mInstance;

    @Inject
    ApiJobManager mApiJobManager;
    private Context mContext;
    private ChannelBlockManager mBlockManager;
    private ChannelRoomUserManager mRoomUserManager;

    private MessagingManager(Context context) {
        this.mContext = context.getApplicationContext();
        // Fills mApiJobManager through the application's object graph.
        WelreTorApplication.getInstance().inject(this);
        mBlockManager = new ChannelBlockManager(mContext);
        mRoomUserManager = new ChannelRoomUserManager(mContext);
    }

    public static MessagingManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MessagingManager(context);
        }
        return mInstance;
    }

    //--------------------------------Block Interface Methods

    @Override
    public boolean isUserBlocked(String userId) {
        return mBlockManager.isUserBlocked(userId);
    }

    @Override
    public void removeBlockedUser(ChannelBlockedUser blockedUser) {
        // The user is dropped from the cache before the job runs, so isUserBlocked answers false
        // straight away. The job gets true here and false in addBlockedUser.
        mBlockManager.removeFromCache(blockedUser.getUserId());
        mApiJobManager.addJobInBackground(new BlockUserJob(blockedUser, true));
    }

    @Override
    public void addBlockedUser(ChannelBlockedUser blockedUser) {
        mBlockManager.addToCache(blockedUser);
        mApiJobManager.addJobInBackground(new BlockUserJob(blockedUser, false));
    }

    //-------------------------------Room Interface Methods

    @Override
    public void sendChatMessage(Message message) {
        mApiJobManager.addJobInBackground(new ChannelSendMessageJob(message));
    }

    @Override
    public void openDMRoom(User user) {

        // Looks up an existing room by the user's getUserId with type GROUP. An empty result means
        // no cached room, so a new one is requested with this user and the current user as
        // members.
        String roomId = mRoomUserManager.getRoomIdforUser(user.getUserId(), "GROUP");

        if (StringUtils.isEmpty(roomId)) {

            List<String> members = new ArrayList<>();
            members.add(user.getId());
            members.add(StateManager.getUserId(WelreTorApplication.getInstance()));

            Room tempRoom = new Room("GROUP", "", members, Calendar.getInstance().getTime());

            createRoom(tempRoom, user);
        } else {
            // When a room is cached, no job is queued; the creation event is posted at once with
            // the cached room id.
            EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(roomId, user, true));
        }
    }

    private void createRoom(Room room, User sender) {
        mApiJobManager.addJobInBackground(new RoomCreationJob(room, sender));
    }

    @Override
    public boolean roomExistsForUserId(String userId, String roomType) {
        return !StringUtils.isEmpty(mRoomUserManager.getRoomIdforUser(userId, roomType));
    }

    @Override
    public void joinTopicChannel(int channelId) {
        // The channel id is turned into a string to read the cached member count, so 42 looks up
        // room "42". An uncached room passes 0.
        mApiJobManager.addJobInBackground(new ChannelJoinJob(channelId, true, mRoomUserManager.getMemberCountForRoom(Integer.toString(channelId))));
    }


    @Override
    public void getSessionChannel(String sessionId) {
        mApiJobManager.addJobInBackground(new SessionChannelCreationJob(sessionId));
    }

    @Override
    public Room getRoomForId(String roomId) {
        return mRoomUserManager.getRoomForId(roomId);
    }

    @Override
    public ChannelBlockedUser getBlockedUser(String userId) {
        return mBlockManager.getBlockedUser(userId);
    }

}
