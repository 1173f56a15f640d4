/*
 * Groups four channel and room event types. Three of them pair a success flag with the data that
 * goes with it, and all their values are set only through constructors. DisabledRoomEvent carries
 * no data, so its type alone is the signal.
 */
package me.welretor.events;

import me.welretor.api.model.v2.channels.Room;
import me.welretor.model.User;

public class ChannelEvents {

    public static class TopicChannelJoinEvent {
        private boolean  isSuccess;
        /**
         * The count is stored as given; nothing here ties it to isSuccess, so readers should check
         * the flag before using it.
         */
        private int memberCount;

        public TopicChannelJoinEvent(boolean isSuccess, int memberCount) {
            this.isSuccess = isSuccess;
            this.memberCount = memberCount;
        }

        public int getMemberCount() { return memberCount; }
        public boolean isSuccess() {return isSuccess; }
    }

    public static class SessionChannelEvent {
        private Room room;
        private boolean isSuccess;

        public SessionChannelEvent(Room room, boolean isSuccess) {
            this.room = room;
            this.isSuccess = isSuccess;
        }

        public Room getRoom() { return room; }
        public boolean isSuccess() { return isSuccess; }
    }

    public static class RoomCreationEvent {
        private String roomId;
        private User user;
        private boolean isSuccess;

        /**
         * Stores roomId and user without any checks; the flag is the only indication of whether
         * they hold a usable result.
         */
        public RoomCreationEvent(String roomId, User user, boolean isSuccess) {
            this.roomId = roomId;
            this.user = user;
            this.isSuccess = isSuccess;
        }

        public String getRoomId() { return this.roomId; }
        public User getUser() { return this.user; }
        public boolean isSuccess() { return this.isSuccess; }
    }

    public static class DisabledRoomEvent {
    }

}
