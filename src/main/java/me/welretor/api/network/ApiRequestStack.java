/*
 * Volley HTTP stack for identity-service mode that opens connections through OkHttp and adds a
 * bearer token to each request. When no token is stored and the request allows client credentials,
 * performRequest first fetches a token. It then adds the Authorization header and installs an
 * IdentityRetryPolicy tied to the shared IdentityTokenRefresher before handing off to HurlStack.
 */
package me.welretor.api.network;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRetryPolicy;
import me.welretor.api.network.auth.IdentityTokenRefresher;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;

public class ApiRequestStack extends HurlStack {
    private final OkUrlFactory mOkUrlFactory;
    private final IdentityTokenRefresher mIdentityTokenRefresher;
    /**
     * 50 * 1000 = 50,000 milliseconds, the initial timeout passed to IdentityRetryPolicy.
     */
    public static final int TIME_OUT = 50 * 1000;
    private IdentityCredentialStore mCredentialStore;

    public ApiRequestStack(IdentityCredentialStore credentialStore, ServiceInfo serviceInfo) {
        this.mCredentialStore = credentialStore;
        this.mOkUrlFactory = new OkUrlFactory(new OkHttpClient());
        this.mIdentityTokenRefresher = new IdentityTokenRefresher(credentialStore, serviceInfo);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Every request through this stack must be a NetworkRequester; any other request fails
        // this cast.
        NetworkRequester apiRequest = (NetworkRequester) request;

        // Client credentials are allowed only around this one refresh, so the shared refresher
        // goes back to refusing them for later refreshes.
        if (StringUtils.isBlank(mCredentialStore.get().getAccessToken()) &&
                ((NetworkRequester) request).getApiRequest().isClientCredentialAllowed) {
            mIdentityTokenRefresher.setAllowClientCredentials(true);
            mIdentityTokenRefresher.refreshToken();
            mIdentityTokenRefresher.setAllowClientCredentials(false);
        }

        // The token is read after the optional refresh, so a freshly fetched token is used;
        // otherwise the stored token is sent as is, blank or not.
        additionalHeaders.put("Authorization", "Bearer " + mCredentialStore.get().getAccessToken());

        // The refresher is shared by all requests, so it holds the callback of the request most
        // recently passed through here.
        mIdentityTokenRefresher.setApiRequestCallBack(apiRequest.getApiRequest().networkRequestCallBack);
        // A retry policy set on the request is kept unless it is null or a DefaultRetryPolicy.
        if (request.getRetryPolicy() == null || request.getRetryPolicy() instanceof DefaultRetryPolicy) {
            RetryPolicy retryPolicy = new IdentityRetryPolicy(TIME_OUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT, mIdentityTokenRefresher, apiRequest.getApiRequest().isClientCredentialAllowed);
            request.setRetryPolicy(retryPolicy);
        }
        return super.performRequest(request, additionalHeaders);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection httpURLConnection = mOkUrlFactory.open(url);
        // Below API level 18 an empty Accept-Encoding header is sent on every connection.
        if (Build.VERSION.SDK_INT < 18) {
            httpURLConnection.setRequestProperty("Accept-Encoding", "");
        }
        return httpURLConnection;
    }
}
