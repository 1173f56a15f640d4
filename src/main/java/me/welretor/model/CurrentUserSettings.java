/*
 * Holds three boolean preferences for the current user: sending to followers, receiving from
 * followers, and allowing messaging. Each flag is false until set, because boolean fields start
 * false. The fixed serialVersionUID keeps serialized forms compatible as long as the fields stay
 * the same.
 */
package me.welretor.model;

import java.io.Serializable;

public class CurrentUserSettings implements Serializable{
    private static final long serialVersionUID = 1L;
    private boolean sendToFollowers;
    private boolean receiveFromFollowers;
    private boolean allowMessaging;
    
    public boolean isSendToFollowers() {
        return sendToFollowers;
    }
    public void setSendToFollowers(boolean sendToFollowers) {
        this.sendToFollowers = sendToFollowers;
    }
    public boolean isReceiveFromFollowers() {
        return receiveFromFollowers;
    }
    public void setReceiveFromFollowers(boolean receiveFromFollowers) {
        this.receiveFromFollowers = receiveFromFollowers;
    }
    public boolean isAllowMessaging() {
        return allowMessaging;
    }
    public void setAllowMessaging(boolean allowMessaging) {
        this.allowMessaging = allowMessaging;
    }
    @Override
    public String toString() {
        // Lists all three flags in declaration order, for example "CurrentUserSettings
        // [sendToFollowers=true, receiveFromFollowers=false, allowMessaging=true]".
        return "CurrentUserSettings [sendToFollowers=" + sendToFollowers + ", receiveFromFollowers="
                + receiveFromFollowers + ", allowMessaging=" + allowMessaging + "]";
    }
}
