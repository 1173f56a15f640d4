/*
 * Keeps one websocket connection to a fixed server URI. It opens the connection on the first
 * subscribe and replays queued requests once the connection opens. While the socket is not open,
 * requests passed to subscribe are pushed on a stack. The library's onOpen callback then sends a
 * USER token request and re-submits each queued request. Every incoming text frame posts a generic
 * event on the default EventBus. Frames that parse as JSON with both UserId and RoomId also pass
 * their room id to ChannelSyncHandler on the main looper. Open, server close and error also post
 * events, and a flag set in closeSocket tells a client close from a server close.
 */
package me.welretor.api.websocket;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

import javax.net.ssl.SSLContext;

import me.welretor.StateManager;
import me.welretor.events.WebSocketEvent;
import me.welretor.util.DDLog;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    /**
     * getInstance uses its arguments only on the first call; later calls return this same object
     * even when given another URI or context.
     */
    private static WebSocketManager mInstance;
    private WebSocketState mSocketState;
    private WebSocketClient mWebSocket;
    private URI mServerConnectUri;
    /**
     * Set by closeSocket so that the next onClose counts as client-initiated and posts no event;
     * handleOnClose clears it again.
     */
    private boolean mInitiatedByClient;
    /**
     * Holds requests made while the socket is not open; as a stack it replays them in reverse, so
     * pushing A then B sends B before A.
     */
    private Stack< WebSocketRequest > mSubscriptionQueue = new Stack<>();
    private static String WEB_SOCKET_MANAGER_TAG = "WebSocketManager";
    private ChannelSyncHandler mChannelSyncHandler;
    private Context mContext;

    private WebSocketManager( URI connectUri, Context context ) {
        mServerConnectUri = connectUri;
        mContext = context;
        // Bound to the main looper, so room fetches run on the UI thread rather than on the socket
        // library's callback thread.
        mChannelSyncHandler = new ChannelSyncHandler( Looper.getMainLooper() );
    }

    public static WebSocketManager getInstance( URI connectURI, Context context ) {
        if (mInstance == null) {
            mInstance = new WebSocketManager( connectURI, context );
        }
        return mInstance;
    }

    public void subscribe( WebSocketRequest subscribe ) {
        if (subscribe == null) {
            DDLog.e( "subscribe received a null subscribe element" );
        } else if ( mWebSocket == null || mSocketState != WebSocketState.WEB_SOCKET_OPEN) {
            mSubscriptionQueue.push( subscribe );
            if ( mWebSocket == null || mSocketState != WebSocketState.WEB_SOCKET_CONNECTING ) {
                setUpWebSocket();
                mSocketState = WebSocketState.WEB_SOCKET_CONNECTING;
                // connect returns without waiting; handleOnOpen runs later from the library's
                // onOpen callback.
                mWebSocket.connect();
            }
        } else {
            sendData( subscribe );
        }
    }

    public void closeSocket() {
        if ( mWebSocket != null ) {
            // Flag and state are set before close so that the resulting onClose is seen as a
            // client close, and the queue is cleared so nothing is replayed later.
            mInitiatedByClient = true;
            mSocketState = WebSocketState.WEB_SOCKET_CLOSE;
            mSubscriptionQueue.clear();
            mWebSocket.close();
            // A null token removes every pending room-fetch message from the handler.
            mChannelSyncHandler.removeCallbacksAndMessages( null );
        }
    }

    private void handleSocketConnect() {
        //When the socket opens the first thing that needs to be called is
        // the user subscription.
        WebSocketRequest sub = new WebSocketRequest();
        sub.mType = WebSocketSubscriptionType.USER;
        sendData( sub );
        // Each popped request goes back through subscribe; the state is now OPEN, so it is sent
        // directly instead of being queued again.
        while (!mSubscriptionQueue.isEmpty()) {
            subscribe( mSubscriptionQueue.pop() );
        }
    }

    private void sendData( WebSocketRequest subscribe ) {
        if ( subscribe.mType == WebSocketSubscriptionType.CHAT ) {
            // args must be an Integer: for example 42 sends {"Listen":42}, any other type throws
            // ClassCastException, and NONE requests send nothing.
            mWebSocket.send( "{\"Listen\":" + ( int ) subscribe.args + "}" );
        } else if ( subscribe.mType == WebSocketSubscriptionType.USER ) {
            // The user id goes in unquoted, so the frame is a JSON number only when the id's
            // string form is numeric.
            mWebSocket.send( "{\"Token\":" + StateManager.getUserId( mContext ) + "}" );
        }
    }

    private void setUpWebSocket() {
        // Draft_17 selects the RFC 6455 handshake.
        mWebSocket = new WebSocketClient( mServerConnectUri, new Draft_17() ) {
            @Override
            public void onOpen( ServerHandshake serverHandshake ) {
                handleOnOpen();
            }

            @Override
            public void onMessage( String s ) {
                handleOnMessage( s );
            }

            @Override
            public void onClose( int i, String s, boolean b ) {
                handleOnClose();
            }

            @Override
            public void onError( Exception e ) {
                DDLog.e( WEB_SOCKET_MANAGER_TAG, e.toString(), e );
                handleOnError();
            }
        };

        // The TLS factory is installed here, before subscribe calls connect.
        setUpSSLFactory();
    }

    private void socketMessageRouter( JSONObject message ) {
        // In order to process the message it needs to be a chat message. If it is a chat
        // message it will have a user and room id.
        if ( message.has( "UserId" ) && message.has( "RoomId" ) ) {
            // Stays empty if getString throws, and the message is still sent to the handler with
            // that value.
            String roomId = "";
            try {
                roomId = message.getString( "RoomId" );
            } catch (Exception e) {
                DDLog.e( WEB_SOCKET_MANAGER_TAG, e.toString(), e );
            }
            Message msg = new Message();
            msg.what = ChannelSyncHandler.GET_MESSAGE;
            msg.obj = roomId;
            mChannelSyncHandler.sendMessage( msg );
        }
    }

    private void handleOnMessage( String message ) {
        // Posted for every frame, including frames that are not JSON or are not chat messages.
        EventBus.getDefault().post( new WebSocketEvent( WebSocketEvents.WEB_SOCKET_NEW_EVENT ) );
        try {
            JSONObject messageObj = new JSONObject( message );
            socketMessageRouter( messageObj );
        } catch ( JSONException e ) {
            DDLog.e( WEB_SOCKET_MANAGER_TAG, e.toString(), e );
        }
    }

    private void handleOnClose() {
        mSocketState = WebSocketState.WEB_SOCKET_CLOSE;
        // In this case the socket is being closed by server.
        if ( !mInitiatedByClient ) {
            EventBus.getDefault().post( new WebSocketEvent(
                    WebSocketEvents.WEB_SOCKET_CLOSED ) );
        } else {
            // Cleared so that a later server close on a new connection is reported.
            mInitiatedByClient = false;
        }
    }

    private void handleOnError() {
        mSocketState = WebSocketState.WEB_SOCKET_ERROR;
        EventBus.getDefault().post( new WebSocketEvent(
                WebSocketEvents.WEB_SOCKET_ERROR ) );
    }

    private void setUpSSLFactory() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance( "TLS" );
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sslContext.init( null, null, null );
        } catch (NoSuchAlgorithmException e) {
            DDLog.e( WEB_SOCKET_MANAGER_TAG, e.toString(), e );
        } catch ( KeyManagementException e ) {
            DDLog.e( WEB_SOCKET_MANAGER_TAG, e.toString(), e );
        }
        // If TLS setup threw, sslContext is still null when it reaches the factory.
        mWebSocket.setWebSocketFactory( new DefaultSSLWebSocketClientFactory( sslContext ) );
    }

    private void handleOnOpen() {
        mSocketState = WebSocketState.WEB_SOCKET_OPEN;
        EventBus.getDefault().post( new WebSocketEvent( WebSocketEvents.WEB_SOCKET_OPENED ) );
        handleSocketConnect();
    }

    /**
     * Decides what sendData writes: CHAT sends a Listen frame, USER sends the token, and NONE
     * sends nothing.
     */
    public enum WebSocketSubscriptionType {
        CHAT,
        USER,
        NONE
    }

    private enum WebSocketState {
        WEB_SOCKET_CONNECTING,
        WEB_SOCKET_OPEN,
        WEB_SOCKET_CLOSE,
        WEB_SOCKET_ERROR
    }

    /**
     * Payloads of the WebSocketEvent objects posted on the default EventBus.
     */
    public enum WebSocketEvents {
        WEB_SOCKET_OPENED,
        WEB_SOCKET_CLOSED,
        WEB_SOCKET_ERROR,
        WEB_SOCKET_NEW_EVENT
    }
}
