/*
 * Carries the User whose social network state changed, set once and returned as is.
 */
package me.welretor.events;

import me.welretor.model.User;

public class SocialNetworkStateUpdatedEvent {
    private User mUser;

    public SocialNetworkStateUpdatedEvent(User user) {
        this.mUser = user;
    }

    public User getUser() {
        return this.mUser;
    }
}
