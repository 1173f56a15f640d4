/*
 * Obtains fresh tokens from the identity service's /access/tokens endpoint and writes them into
 * the credential store, blocking the calling worker thread for up to 50 seconds.
 * IdentityRetryPolicy calls setAllowClientCredentials and then refreshToken when a request fails
 * with 401. The grant is client_credentials when that is allowed and no refresh token is stored;
 * otherwise it is refresh_token, using the stored token. The future field doubles as a running
 * flag: while it is set, another call returns at once without waiting. It is cleared after the
 * wait ends in success or in a caught failure.
 */
package me.welretor.api.network.auth;

import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class IdentityTokenRefresher {

    private static final String TAG = LogUtils.getTag(IdentityTokenRefresher.class);
    private IdentityCredentialStore mIdentityCredentialStore;
    private ServiceInfo mServiceInfo;
    private static final String ACCESS_TOKEN_URL = "/access/tokens";

    private final String accessTokenUrl;
    private RequestFuture<IdentityCredential> future;
    private boolean isClientCredentialAllowed;
    private NetworkRequestCallBack apiRequestCallBack;
    /**
     * Only logs: a failed refresh is not rethrown, so refreshToken returns normally.
     */
    private Response.ErrorListener tokenErrorListner = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DDLog.d(TAG, "Something is wrong withn how we did this " + error.getMessage());
        }
    };

    public IdentityTokenRefresher(IdentityCredentialStore identityCredentialStore, ServiceInfo serviceInfo) {
        this.mIdentityCredentialStore = identityCredentialStore;
        this.mServiceInfo = serviceInfo;
        this.accessTokenUrl = serviceInfo.getIdentityUrl() + ACCESS_TOKEN_URL;
    }

    public void setAllowClientCredentials(boolean allowClientCredentials) {
        this.isClientCredentialAllowed = allowClientCredentials;
    }

    @WorkerThread
    public void refreshToken() {
        // future.get blocks, so running this method on the main thread is rejected outright.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Cannot be executed on Main thread");
        }


        if (future != null) {
            DDLog.d("refreshToken already running");
        } else {
            future = RequestFuture.newFuture();

            IdentityRequest.IdentityRequestBuilder<IdentityCredential> identityRequestBuilder = new IdentityRequest.IdentityRequestBuilder<>();

            identityRequestBuilder = addParams(identityRequestBuilder);

            final IdentityRequest<IdentityCredential> identityRequest = identityRequestBuilder
                    .setServiceInfo(mServiceInfo)
                    .setUrl(accessTokenUrl)
                    .setIdentityRequestCallback(new IdentityRequestCallback<>(future, mIdentityCredentialStore, apiRequestCallBack))
                    .setIdentityParser(AdminV2Service.createIdentityCredentialParser())
                    .createIdentityRequest();

            identityRequest.execute();


            try {
                // Waits up to 50 seconds; IdentityRequestCallback completes this future on success
                // or forwards ordinary errors to it.
                final IdentityCredential identityResponse = future.get(50L, TimeUnit.SECONDS);
                DDLog.d(TAG, "Got new identity from the server");
                // Saves a new credential built from just the two tokens, going through update
                // rather than store.
                mIdentityCredentialStore.update(new IdentityCredential(identityResponse.getAccessToken(), identityResponse.getRefreshToken()));

            } catch (InterruptedException e) {
                DDLog.e(TAG, e.getMessage(), e);
                tokenErrorListner.onErrorResponse(new VolleyError(e));
            } catch (ExecutionException e) {
                DDLog.e(TAG, e.getMessage(), e);
                tokenErrorListner.onErrorResponse(new VolleyError(e));
            } catch (TimeoutException e) {
                DDLog.e(TAG, e.getMessage(), e);
                tokenErrorListner.onErrorResponse(new VolleyError(e));
            }
            future = null;

        }


    }

    /**
     * Read when refreshToken builds its callback, so set this before the refresh starts for it to
     * receive the invalid-grant report.
     */
    public void setApiRequestCallBack(NetworkRequestCallBack apiRequestCallBack) {
        this.apiRequestCallBack = apiRequestCallBack;
    }

    private IdentityRequest.IdentityRequestBuilder<IdentityCredential> addParams(IdentityRequest.IdentityRequestBuilder<IdentityCredential> identityRequestBuilder) {

        // get() must not return null here. For example, if client credentials are allowed and the
        // refresh token is blank, the request sends grant_type=client_credentials; if they are
        // allowed and the refresh token is abc, it sends grant_type=refresh_token and
        // refresh_token=abc.
        if (isClientCredentialAllowed && StringUtils.isBlank(mIdentityCredentialStore.get().getRefreshToken())) {
            identityRequestBuilder.addGrantTypeParam(IdentityRequest.CLIENT_CREDENTIAL_GRANT_TYPE);

        } else {
            identityRequestBuilder.addGrantTypeParam(IdentityRequest.REFRESH_TOKEN_GRANT_TYPE);
            identityRequestBuilder.addParam("refresh_token", mIdentityCredentialStore.get().getRefreshToken());
        }

        return identityRequestBuilder;
    }
}
