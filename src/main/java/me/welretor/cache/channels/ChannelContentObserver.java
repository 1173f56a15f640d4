/*
 * Forwards every content change to a listener, whatever the selfChange flag.
 */
package me.welretor.cache.channels;

import android.database.ContentObserver;
import android.os.Handler;

public class ChannelContentObserver extends ContentObserver {

    private ChannelCacheListener mListener;

    public ChannelContentObserver(ChannelCacheListener listener) {
        // new Handler() binds to the constructing thread's Looper, so onChange is delivered on
        // that thread; constructing on a thread without a Looper throws.
        super(new Handler());
        mListener = listener;
    }

    public ChannelContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        mListener.channelCacheUpdated();
    }
}
