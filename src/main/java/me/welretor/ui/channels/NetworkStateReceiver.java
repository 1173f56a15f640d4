package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.image.Utils;

/**
 * Tells a listener whether the device is online each time the connectivity changes. Registered by the chat
 * screens and views for {@link android.net.ConnectivityManager#CONNECTIVITY_ACTION}.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * May be null; broadcasts are then ignored.
     */
    private final NetworkChangeEventListener mListener;

    public NetworkStateReceiver(NetworkChangeEventListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            // Asks for the connectivity state anew rather than reading the broadcast's extras.
            mListener.onReceive(Utils.isNetworkConnected(context));
        }
    }

    public interface NetworkChangeEventListener {
        /**
         * @param isConnected whether the device is connected to a network now
         */
        void onReceive(boolean isConnected);
    }
}
