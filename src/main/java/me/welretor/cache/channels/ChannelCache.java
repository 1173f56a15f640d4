/*
 * Contract for the messaging cache: blocked-user and room lookups answered from memory, plus
 * actions for blocking, sending, opening rooms and joining channels.
 */
package me.welretor.cache.channels;

import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.model.User;

public interface ChannelCache {

    /**
     * Identifies which manager a cache-updated event comes from.
     */
    enum ChannelCacheManagers {
        CHANNEL_BLOCK_CACHE_MANAGER,
        CHANNEL_ROOM_CACHE_MANAGER
    }

    boolean isUserBlocked(String userId);

    void removeBlockedUser(ChannelBlockedUser blockedUser);

    void addBlockedUser(ChannelBlockedUser blockedUser);

    void sendChatMessage(Message message);

    void openDMRoom(User user);

    boolean roomExistsForUserId(String userId, String roomType);

    void joinTopicChannel(int roomId);

    void getSessionChannel(String itemid);

    Room getRoomForId(String roomId);

    ChannelBlockedUser getBlockedUser(String userId);
}
