/*
 * Plain holder for one subscription: its type and, for CHAT, an Integer room argument.
 */
package me.welretor.api.websocket;

public class WebSocketRequest {
    public WebSocketManager.WebSocketSubscriptionType mType;
    public Object args;
}
