/*
 * Routes the result of an identity token request to a wrapped listener; in the token refresher
 * that listener is a RequestFuture the refreshing thread blocks on. Successes go straight to the
 * listener. An error whose JSON body names invalid_grant or invalid_request is treated as a dead
 * credential. In that case the listener, if it is a Future, is cancelled, the stored credential is
 * deleted, and the NetworkRequestCallBack gets a ResponseException with code 2325. Any other error
 * is logged and forwarded to the listener when it also handles errors.
 */
package me.welretor.api.network.auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.Future;

import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class IdentityRequestCallback<T> implements Response.ErrorListener, Response.Listener<T> {

    private static final String TAG = LogUtils.getTag(IdentityRequestCallback.class);
    private Response.Listener<T> futureListener;
    private IdentityCredentialStore mIdentityCredentialStore;
    private NetworkRequestCallBack mNetworkRequestCallBack;

    /**
     * Leaves every collaborator null, so onResponse does nothing and errors are at most logged;
     * the progress-dialog subclass relies on this constructor.
     */
    public IdentityRequestCallback() {
    }

    public IdentityRequestCallback(Response.Listener<T> futureListener, IdentityCredentialStore identityCredentialStore, NetworkRequestCallBack networkRequestCallBack) {
        this.futureListener = futureListener;
        this.mIdentityCredentialStore = identityCredentialStore;
        this.mNetworkRequestCallBack =  networkRequestCallBack;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if (isInvalidRefreshTokenResponse(error)) {

            if (futureListener instanceof Future) {
                ((Future) futureListener).cancel(true);
            }

            if (mIdentityCredentialStore != null) {
                mIdentityCredentialStore.delete();
            }

            if (mNetworkRequestCallBack != null) {
                mNetworkRequestCallBack.onErrorResponse(new ResponseException("Error", 2325));
            }

        } else {
            DDLog.d(TAG, "Something is wrong with how we did this " + error.getMessage());

            if (futureListener instanceof Response.ErrorListener) {
                ((Response.ErrorListener) futureListener).onErrorResponse(error);
            }
        }
    }


    @Override
    public void onResponse(T response) {
        if (futureListener != null) {
            futureListener.onResponse(response);
        }
    }

    /**
     * True only when the body parses as JSON whose error value is invalid_grant or invalid_request
     * in any letter case. For example, {"error":"INVALID_GRANT"} gives true and
     * {"error":"server_error"} gives false. A missing response, a missing key or a body that is
     * not JSON (which is logged) also gives false.
     */
    private boolean isInvalidRefreshTokenResponse(VolleyError error) {

        boolean invalidTokenResponse = false;

        if (error.networkResponse != null) {

            try {
                final String errorCode = (String) Utils.deserializeJsonToMap(error.networkResponse.data).get("error");
                if ("invalid_grant".equalsIgnoreCase(errorCode) ||
                        "invalid_request".equalsIgnoreCase(errorCode)) {
                    invalidTokenResponse = true;
                }
            } catch (JsonSyntaxException e) {
                DDLog.e("Problems parsing Refresh Response for data " + new String(error.networkResponse.data), e);
            }
        }
        return invalidTokenResponse;
    }
}
