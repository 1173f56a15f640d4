/*
 * Runs on the main looper and turns each GET_MESSAGE message, whose obj carries a room id as a
 * string, into a message fetch for that one room through a new ChannelRoomNetworkAdapter, whose
 * listener only logs the result.
 */
package me.welretor.api.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import me.welretor.ui.channels.ChannelRoomNetworkAdapter;
import me.welretor.util.DDLog;

class ChannelSyncHandler extends Handler {
    private static final String TAG = "ChannelSyncHandler";
    public static final int GET_MESSAGE = 0;

    protected ChannelSyncHandler( Looper mainLooper ) {
        super( mainLooper );
    }

    @Override
    public void handleMessage( Message message ) {
        switch ( message.what ) {
            case GET_MESSAGE:
                String roomId = ( String ) message.obj;
                // Integer.parseInt throws NumberFormatException when obj is not a numeric string,
                // and nothing here catches it.
                processChannelGetmessage( Integer.parseInt( roomId ) );
                break;
        }
    }

    private void processChannelGetmessage( Integer roomId ) {
        // The id is wrapped in a one-element list because fetchMessages takes a list of room ids.
        List< Integer > roomIds = new ArrayList<>();
        roomIds.add( roomId );
        ChannelRoomNetworkAdapter adapter = new ChannelRoomNetworkAdapter(
                new ChannelRoomNetworkAdapter.ChannelFetcherListener() {
                    @Override
                    public void channelFetchEvent( boolean value ) {
                        DDLog.d( TAG, "Processed Channel Fetch Event" );
                    }
                }
        );
        adapter.fetchMessages( roomIds );
    }
}
