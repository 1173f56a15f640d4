/*
 * Wraps one FacebookSessionManager.FacebookState passed to the constructor. getState returns that
 * same reference, and no setter exists to replace it.
 */
package me.welretor.events;

import me.welretor.social.FacebookSessionManager;

public class FacebookPublishStatusEvent {
    private FacebookSessionManager.FacebookState mState;

    public FacebookPublishStatusEvent(FacebookSessionManager.FacebookState state) {
        this.mState = state;
    }

    public FacebookSessionManager.FacebookState getState() {
        return this.mState;
    }
}
