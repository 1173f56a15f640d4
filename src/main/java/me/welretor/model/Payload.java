/*
 * Gson-mapped push payload. An inner "aps" object carries the alert text, which is exposed as a
 * plain string. The flat fields cover check-in, chat room, meeting, sender and application ids.
 * pushNotificationType is matched against the TYPE_ constants to tell the kind of push.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Payload implements Serializable {

    /**
     * Values expected in pushNotificationType, from 0 to 8.
     */
    public static final int TYPE_WEB_LINKED_PUSH = 0;
    public static final int TYPE_CHECKIN = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_LIKE = 3;
    public static final int TYPE_WAITLIST = 4;
    public static final int TYPE_CHAT = 5;
    public static final int TYPE_CHANNEL = 6;
    public static final int TYPE_APP_REFRESH = 7;
    public static final int TYPE_MEETING = 8;

    private static final long serialVersionUID = 1L;

    /**
     * Fixed title strings for the alert kinds.
     */
    public static final String COMMENT_ALERT = "Comment Alert";

    public static final String LIKE_ALERT = "Like Alert";

    public static final String MENTION_ALERT = "Mention Alert";

    public static final String UPDATE_ALERT = "Update Alert";

    /**
     * Binds the JSON key "aps" to the nested Aps object.
     */
    @SerializedName("aps")
    private Aps aps;
    private int checkInId;
    private String title;
    private String details;
    private String route;
    /**
     * The marker annotation only labels the field; it has no members, so nothing checks the value
     * against the TYPE_ constants.
     */
    @PushMessageType
    private int pushNotificationType;
    private int messageIndex;
    private String messagePreview;
    private String meetingId;
    private String roomId;
    private String fromUserId;
    private String fromUserName;
    private String applicationId;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public int getMessageIndex() {
        return messageIndex;
    }

    public void setMessageIndex(int messageIndex) {
        this.messageIndex = messageIndex;
    }

    public String getMessagePreview() {
        return messagePreview;
    }

    public void setMessagePreview(String messagePreview) {
        this.messagePreview = messagePreview;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    /**
     * Never returns null; a missing aps, or a null or empty alert, gives "".
     */
    public String getAps() {
        return aps == null || StringUtils.isEmpty(aps.getAlert()) ? "" : aps.getAlert();
    }

    /**
     * Copies only the alert text into an inner Aps, creating it on first use. A null argument
     * throws NullPointerException, and a null alert is stored as the text "null", because "" +
     * null gives that string.
     */
    public void setAps(Payload.Aps aps) {
        if (this.aps == null) {
            this.aps = new Aps();
        }

        this.aps.setAlert("" + aps.getAlert());
    }

    public int getCheckinId() {
        return checkInId;
    }

    public void setCheckinId(int checkinId) {
        this.checkInId = checkinId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public int getPushNotificationType() {
        return pushNotificationType;
    }

    public void setPushNotificationType(int pushNotificationType) {
        this.pushNotificationType = pushNotificationType;
    }

    @Override
    public String toString() {
        // Aps has no toString, so the aps part prints Object's default class-and-hash form.
        return "Payload{" +
                "aps=" + aps +
                ", checkInId=" + checkInId +
                ", title='" + title + '\'' +
                ", details='" + details + '\'' +
                ", route='" + route + '\'' +
                ", pushNotificationType=" + pushNotificationType +
                ", messageIndex=" + messageIndex +
                ", messagePreview='" + messagePreview + '\'' +
                ", meetingId='" + meetingId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", applicationId='" + applicationId + '\'' +
                '}';
    }

    /**
     * Member-less marker annotations that carry no data.
     */
    public @interface PushMessageTitle {}

    public @interface PushMessageType {}

    /**
     * Private holder for the alert string under the JSON key "alert".
     */
    private static class Aps implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("alert")
        private String alert;

        public String getAlert() {
            return alert;
        }

        public void setAlert(String alert) {
            this.alert = alert;
        }
    }


}
