/*
 * Callback that reduces the hooks to two abstract methods, onResult and onError. It adds a toast
 * when there is no network and runs ApiErrorHandler for server errors.
 */
package me.welretor.api.network;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.action.ApiErrorHandler;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

public abstract class NetworkRequestErrorHandlerCallback<T> extends NetworkRequestCallBack<T> {
    protected Context context;

    public NetworkRequestErrorHandlerCallback(Context context) {
        this.context = context;
    }

    @Override
    protected void handleNoNetwork(ResponseException error) {
        super.handleNoNetwork(error);
        // No-network errors go to onError and the toast, but never to ApiErrorHandler.
        onError(error);

        Toast.makeText(context, R.string.no_network_connection_found_, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void handleServerError(ResponseException error) {
        onError(error);
        // ApiErrorHandler needs an Activity, so with any other Context only onError runs.
        if (context instanceof Activity) {
            ApiErrorHandler errorHandler = new ApiErrorHandler((Activity) context);
            errorHandler.onError(error);
        }
    }

    @Override
    protected void handleResponse(ApiResponse<T> apiResponse) {
        onResult(apiResponse);
    }

    public abstract void onError(ResponseException e);

    public abstract void onResult(ApiResponse<T> apiResponse);
}
