/*
 * Base callback for API requests that sorts Volley errors and parsed ApiResponses into three
 * hooks. handleResponse receives successes, while handleServerError and handleNoNetwork receive
 * failures, and subclasses override the ones they need.
 */
package me.welretor.api.network;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

import org.apache.http.HttpStatus;

public abstract class NetworkRequestCallBack<T> implements Response.ErrorListener {

    protected abstract void handleResponse(ApiResponse<T> apiResponse);

    @Override
    public void onErrorResponse(VolleyError error) {
        // NoConnectionError maps to no-network with code 1000, and a ResponseException from
        // NetworkRequester.parseNetworkError passes straight through. Any other error is wrapped
        // with its message; timeouts, server errors and 404 responses also call
        // ServerApi.getOhShitFile. A null error is ignored.
        if (error instanceof NoConnectionError) {
            handleNoNetwork(new ResponseException(error.getMessage(), 1000));
        } else if (error instanceof ResponseException) {
            handleServerError((ResponseException) error);
        } else if (error != null) {
            handleServerError(new ResponseException(error.getMessage()));
            if (error instanceof TimeoutError || error instanceof ServerError
                    || (error.networkResponse != null && error.networkResponse.statusCode == HttpStatus.SC_NOT_FOUND)) {
                ServerApi.getOhShitFile();
            }
        }
    }

    /**
     * Called from NetworkRequester.deliverResponse. A null response is dropped, and an
     * unsuccessful one becomes a server error carrying its message and error code.
     */
    protected void onResponse(ApiResponse<T> apiResponse) {
        if (apiResponse != null) {
            if (!apiResponse.isSuccess()) {
                handleServerError(new ResponseException(apiResponse.getMessage(), apiResponse.getErrorCode()));
            } else {
                handleResponse(apiResponse);
            }
        }
    }

    protected void handleServerError(ResponseException error) {}
    protected void handleNoNetwork(ResponseException error) {}
}
