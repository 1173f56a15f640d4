/*
 * Carries one WebSocketManager.WebSocketEvents value, fixed by the constructor with no setter, and
 * read back through getState.
 */
package me.welretor.events;

import me.welretor.api.websocket.WebSocketManager;

public class WebSocketEvent {
    private WebSocketManager.WebSocketEvents mState;

    public WebSocketEvent(WebSocketManager.WebSocketEvents state) {
        this.mState = state;
    }

    public WebSocketManager.WebSocketEvents getState() {
        return this.mState;
    }

}
