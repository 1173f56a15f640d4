/*
 * Relays the progress of a request to an OnFinishedCallback on the main thread. The request is
 * handed the ResultReceiver from getReceiver, and each result code it sends is mapped to
 * onRunning, onError or onSuccess. Results are dropped while no callback is set.
 */
package me.welretor.ui.channels;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;

/**
 * Receives the progress of a chat request ({@link me.welretor.api.model.v2.services.channels.ChannelFetcher},
 * {@link me.welretor.api.ServerApi#getUserById}) on the main thread and hands it on to an {@link OnFinishedCallback}.
 */
public class ChannelReceiver implements CResultReceiver.Receiver {

    private final CResultReceiver mReceiver;
    private OnFinishedCallback mCallback;

    public ChannelReceiver() {
        // With a main-looper Handler, results are delivered on the main thread whichever thread
        // sends them.
        mReceiver = new CResultReceiver(new Handler(Looper.getMainLooper()));
        mReceiver.setReceiver(this);
    }

    public void setCallback(OnFinishedCallback callback) {
        mCallback = callback;
    }

    /**
     * @return the receiver to hand to the request
     */
    public ResultReceiver getReceiver() {
        return mReceiver;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (mCallback == null) {
            return;
        }
        // A missing bundle is replaced by Bundle.EMPTY, so the callbacks never receive null.
        Bundle data = resultData != null ? resultData : Bundle.EMPTY;
        switch (resultCode) {
            case EventDataNetworkRequestCallBack.STATUS_RUNNING:
                mCallback.onRunning();
                break;
            case EventDataNetworkRequestCallBack.STATUS_ERROR:
                mCallback.onError(data);
                break;
            case EventDataNetworkRequestCallBack.STATUS_FINISHED:
                mCallback.onSuccess(data);
                break;
            // Result codes other than running, error and finished are ignored.
            default:
                break;
        }
    }

    public interface OnFinishedCallback {
        void onSuccess(Bundle resultData);

        void onError(Bundle resultData);

        void onRunning();
    }
}
