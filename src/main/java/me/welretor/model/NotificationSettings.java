/*
 * Holds one user's send and receive notification flags, with equality and hashing over the user id
 * and both flags. The id is read through getId but written through setUserId.
 */
package me.welretor.model;

public class NotificationSettings {

    private String userId;
    private boolean send;
    private boolean receive;

    public String getId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isReceive() {
        return receive;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    @Override
    public int hashCode() {
        // userId must be set before hashing, because a null id throws NullPointerException here.
        // Example: id hash h, send true, receive false gives (31*h + 1)*31 + 0.
        int result = userId.hashCode();
        result = 31 * result + (send ? 1 : 0);
        result = 31 * result + (receive ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        // super.equals is Object identity, so the same instance is equal at once.
        if (super.equals(obj)) {
            equal = true;
        } else if (obj instanceof NotificationSettings) {
            NotificationSettings notificationsSettings = (NotificationSettings) obj;
            // userId goes to the String overload of isEqual; the booleans are boxed and go to the
            // Object overload.
            if (ObjectUtils.isEqual(userId, notificationsSettings.userId) &&
                    ObjectUtils.isEqual(send, notificationsSettings.send) &&
                    ObjectUtils.isEqual(receive, notificationsSettings.receive)) {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NotificationSettings [");
        builder.append(" userId='").append(userId).append("'");
        builder.append(" send='").append(send).append("'");
        builder.append(" receive='").append(receive).append("'");
        builder.append(" ]");
        return builder.toString();
    }

}
