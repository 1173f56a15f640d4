package me.welretor.cache.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A {@link ResultReceiver} that hands the results on to a {@link Receiver} which can be set and cleared
 * (e.g. by a fragment as it is created and destroyed). Results that come while no receiver is set are dropped.
 */
public class CResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public CResultReceiver(Handler handler) {
        // Results are delivered on the handler's thread. With a null handler, they are delivered
        // on the sender's thread.
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public void clearReceiver() {
        mReceiver = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The field is read once into a local, so a clearReceiver on another thread can't null it
        // between the check and the call.
        Receiver receiver = mReceiver;
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
