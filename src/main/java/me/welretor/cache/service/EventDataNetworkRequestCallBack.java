/*
 * Turns the outcomes of a network request into status codes sent to a ResultReceiver, and hands
 * successful responses to a subclass for caching. Construction sends STATUS_RUNNING. Errors send
 * STATUS_ERROR with a message and an ERROR_CODE. As a CacheCompleteCallback, it sends
 * STATUS_FINISHED when caching completes and STATUS_ERROR when caching fails. Every send is
 * skipped when the receiver is null.
 */
package me.welretor.cache.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.List;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public abstract class EventDataNetworkRequestCallBack<T> extends NetworkRequestCallBack<T> implements CacheManager.CacheCompleteCallback {

    private static final String TAG = LogUtils.getTag(EventDataNetworkRequestCallBack.class);

    public static final int ACTIVITY_FEED_HAS_MORE_ITEMS = 4;
    public static final String PAGE_END = "PAGE_END";
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_FINISHED = 3;
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String EMPTY_LIST = "EMPTY_LIST";

    ResultReceiver mReceiver;

    /**
     * The start is announced right away, so the receiver sees STATUS_RUNNING before any result or
     * error.
     */
    public EventDataNetworkRequestCallBack(ResultReceiver resultReceiver) {
        mReceiver = resultReceiver;

        if (mReceiver != null) {
            mReceiver.send(STATUS_RUNNING, Bundle.EMPTY);
        }
    }

    @Override
    protected void handleNoNetwork(ResponseException responseException) {

        Bundle bundle = new Bundle();
        // ReceiverImpl treats code 1000 as a network error to show when the sync ends, instead of
        // showing a message.
        bundle.putString(Intent.EXTRA_TEXT, responseException.toString());
        // error code used for "no network"
        bundle.putInt(ERROR_CODE, 1000);
        if (mReceiver != null) {
            mReceiver.send(STATUS_ERROR, bundle);
        }

    }

    @Override
    protected void handleServerError(ResponseException responseException) {
        DDLog.e(DDLog.DEFAULT_TAG, responseException.getMessage(), responseException);
        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TEXT, responseException.getMessage());
        // The exception's own error code is forwarded, so the receiver can tell server errors
        // apart from the no-network code.
        bundle.putInt(ERROR_CODE, responseException.getErrorCode());
        if (mReceiver != null) {
            mReceiver.send(STATUS_ERROR, bundle);
        }

    }

    @Override
    protected void handleResponse(ApiResponse<T> response) {

        try {

            T activeData = response.getValue();
            // Only list payloads are checked for emptiness. An empty list sends STATUS_FINISHED
            // with EMPTY_LIST set, and cacheResult still runs afterwards for it.
            if (activeData != null && activeData instanceof List) {

                @SuppressWarnings("rawtypes")
                List activityFeeds = (List) activeData;

                if (activityFeeds.isEmpty()) {
                    // nothing to sync: report an empty list
                    if (mReceiver != null) {
                        Bundle data = new Bundle();
                        data.putBoolean(EMPTY_LIST, true);
                        mReceiver.send(STATUS_FINISHED, data);
                    }
                }
            }

            // go for caching request results
            cacheResult(response);

        } catch (Exception e) {
            // Any failure while reading the value or starting the cache is reported as a server
            // error that carries only the message.
            DDLog.e(TAG, e.getMessage(), e);
            handleServerError(new ResponseException(e.getMessage()));
        }
    }

    @Override
    public void onCacheComplete() {
        handleRequestComplete();
    }

    @Override
    public void onCacheError(Exception e) {
        handleServerError(new ResponseException(e.getMessage()));
    }

    protected abstract void cacheResult(ApiResponse<T> response);

    private void handleRequestComplete(){
        if (mReceiver != null) {
            mReceiver.send(STATUS_FINISHED, Bundle.EMPTY);
        }
    }
}
