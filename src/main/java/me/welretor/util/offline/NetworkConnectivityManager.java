/*
 * Tracks connectivity with a CONNECTIVITY_ACTION receiver registered at run time and sends each
 * change to registered Handlers as a Message. Each message's what is the int given at
 * registration. startListening registers the receiver once, and registerHandler adds targets.
 * unregisterHandler removes them, and when none remain it unregisters the receiver and resets the
 * state to UNKNOWN. On a change to connected, CacheBoundService starts if any handler was
 * registered with id 102.
 */
package me.welretor.util.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;

public class NetworkConnectivityManager {

    public enum State {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }

    /**
     * Keyed by Handler, so registering the same handler again replaces its message id.
     */
    private Map<Handler, Integer> mHandlers = new HashMap<>();
    private boolean mListening;
    private Context mContext;
    /**
     * Stays UNKNOWN until the first broadcast after startListening, and returns to it in
     * stopListening.
     */
    private State mState = State.UNKNOWN;
    private ConnectivityBroadCastListner mReceiver = new ConnectivityBroadCastListner();

    private class ConnectivityBroadCastListner extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The mListening check ignores any broadcast delivered after stopListening.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && mListening) {

                if(isOnline(context)){
                    mState = State.CONNECTED;
                }else{
                    mState = State.NOT_CONNECTED;
                }

                // Runs only when connected and some handler was registered with message id 102.
                if (mState == State.CONNECTED && mHandlers.containsValue(102)) {
                    startLeadsService();
                }

                // Every handler is sent a message on every change, whether connected or not; it
                // can read the outcome from getNetworkState.
                for (Handler target : mHandlers.keySet()) {
                    Message message = Message.obtain(target, mHandlers.get(target));
                    target.sendMessage(message);
                }
            }
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void registerHandler(Handler handler, int messageId) {
        mHandlers.put(handler, messageId);
    }

    public void unregisterHandler(Handler target) {
        mHandlers.remove(target);
        if (mHandlers.isEmpty()) {
            stopListening();
        }
    }

    /**
     * Synchronized together with stopListening. A repeated call is ignored and keeps the first
     * context.
     */
    public synchronized void startListening(Context context) {
        if (!mListening) {
            mContext = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mReceiver, filter);
            mListening = true;
        }
    }

    public State getNetworkState() {
        return mState;
    }

    private void startLeadsService() {
        Intent intent = new Intent(WelreTorApplication.getInstance(), CacheBoundService.class);
        WelreTorApplication.getInstance().startService(intent);
    }

    private synchronized void stopListening() {
        if (!mListening) {
            return;
        }
        // Unregisters through the context saved in startListening, then clears it.
        mContext.unregisterReceiver(mReceiver);
        mContext = null;
        mListening = false;
        mState = State.UNKNOWN;
    }

}
