/*
 * Describes one call to the identity service and sends it through Volley. Callers fill an
 * IdentityRequestBuilder with a grant type, form parameters or a JSON body, a URL, service info, a
 * parser and a callback. createIdentityRequest then copies those references into public final
 * fields. execute wraps the request in an IdentityTokenRequester and adds it to one RequestQueue,
 * shared by every instance and created on first use from the application instance.
 */
package me.welretor.api.network.auth;

import android.support.annotation.StringDef;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.util.DDLog;

public class IdentityRequest<V> {

    public static final String PASSWORD_GRANT_TYPE = "password";
    public static final String AUTHORIZATION_CODE_GRANT_TYPE = "authorization_code";
    public static final String REFRESH_TOKEN_GRANT_TYPE = "refresh_token";
    public static final String CLIENT_CREDENTIAL_GRANT_TYPE = "client_credentials";
    public static final String MAGIC_LINK_GRANT_TYPE = "magic_link";
    /**
     * This is the builder's own map, not a copy, so params added to the builder after
     * createIdentityRequest still appear here; they are sent as form fields only when body is
     * null.
     */
    public final Map<String, String> params;
    public final String url;
    public final IdentityRequestCallback<V> responseListener;
    public final ServiceInfo mServiceInfo;
    public final byte[] body;
    public final IdentityParser<V> mIdentityParser;
    /**
     * A Volley Request.Method constant; it is POST unless the builder was told otherwise.
     */
    public final int method;

    private IdentityRequest(IdentityRequestBuilder<V> builder) {
        params = builder.params;
        url = builder.url;
        responseListener = builder.identityRequestCallback;
        mServiceInfo = builder.serviceInfo;
        body = builder.body;
        mIdentityParser = builder.identityParser;
        method = builder.method;
    }

    private static RequestQueue sRequestQueue;

    /**
     * Lazily creates the shared queue; synchronized so that two first calls on different threads
     * cannot each build one.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(WelreTorApplication.getInstance());
        }
        return sRequestQueue;
    }

    /**
     * Returns as soon as the request is queued; the result or error reaches responseListener later
     * through Volley.
     */
    public void execute() {
        final RequestQueue requestQueue = getRequestQueue();
        final IdentityTokenRequester<V> task = new IdentityTokenRequester<>(this);
        requestQueue.add(task);
    }

    public static class IdentityRequestBuilder<V> {

        private static final String CHARSET_NAME = "utf-8";
        private Map<String, String> params = new HashMap<>();
        private String url;
        private IdentityRequestCallback<V> identityRequestCallback;
        private ServiceInfo serviceInfo;
        private byte[] body = null;
        private IdentityParser<V> identityParser;
        private int method = Request.Method.POST;


        /**
         * Stored under grant_type; a later call replaces the earlier value, just as addParam does
         * for a repeated key.
         */
        public IdentityRequestBuilder<V> addGrantTypeParam(@GrantType String grantType) {
            params.put("grant_type", grantType);
            return this;
        }

        public IdentityRequestBuilder<V> addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public IdentityRequestBuilder<V> setServiceInfo(ServiceInfo serviceInfo) {
            this.serviceInfo = serviceInfo;
            return this;
        }

        /**
         * Encodes the text as UTF-8 bytes, which then replace the form params as the request body;
         * if the encoding fails, the error is logged and any earlier body stays.
         */
        public IdentityRequestBuilder<V> setBody(String body) {

            try {
                this.body = body.getBytes(CHARSET_NAME);
            } catch (UnsupportedEncodingException e) {
                DDLog.e(DDLog.DEFAULT_TAG, "Unsupported Encoding while trying to get the bytes of " + body);
            }

            return this;
        }

        public IdentityRequestBuilder<V> setUrl(String url) {
            this.url = url;
            return this;
        }

        public IdentityRequestBuilder<V> setIdentityParser(IdentityParser<V> identityParser) {
            this.identityParser = identityParser;
            return this;
        }

        public IdentityRequestBuilder<V> setIdentityRequestCallback(IdentityRequestCallback<V> identityRequestCallback) {
            this.identityRequestCallback = identityRequestCallback;
            return this;
        }

        public IdentityRequestBuilder<V> setMethod(int method) {
            this.method = method;
            return this;
        }

        public IdentityRequest<V> createIdentityRequest() {
            return new IdentityRequest<>(this);
        }

        /**
         * A source-only StringDef: lint flags other strings passed to addGrantTypeParam, but
         * nothing checks them at run time.
         */
        @StringDef({PASSWORD_GRANT_TYPE, AUTHORIZATION_CODE_GRANT_TYPE, REFRESH_TOKEN_GRANT_TYPE, CLIENT_CREDENTIAL_GRANT_TYPE, MAGIC_LINK_GRANT_TYPE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface GrantType {
        }


    }
}
