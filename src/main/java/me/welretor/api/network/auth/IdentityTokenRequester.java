/*
 * Adapts an IdentityRequest into a Volley Request. The method, URL and callback come from the
 * IdentityRequest, and the headers come from the ServiceInfo's authorization header. The body is
 * either the raw JSON bytes or, when none was set, Volley's form encoding of the params. Response
 * bytes are parsed by the request's IdentityParser on Volley's network thread, and the result is
 * handed to the callback on delivery.
 */
package me.welretor.api.network.auth;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class IdentityTokenRequester<T> extends Request<T> {

        private static final String TAG = LogUtils.getTag(IdentityTokenRefresher.class);
        private static final String APPLICATION_JSON =  "Application/Json";
        private Response.Listener<T> mResponseListener;
        private Map<String, String> mParams;
        private ServiceInfo mServiceInfo;
        private IdentityParser<T> mIdentityParser;
        private IdentityRequest<T> identityRequest;

    public IdentityTokenRequester(IdentityRequest<T> identityRequest) {
            // The callback also serves as Volley's error listener, so failures reach
            // IdentityRequestCallback.onErrorResponse.
            super(identityRequest.method, identityRequest.url, identityRequest.responseListener);
            this.identityRequest = identityRequest;
            this.mParams = identityRequest.params;
            this.mResponseListener = identityRequest.responseListener;
            this.mServiceInfo = identityRequest.mServiceInfo;
            this.mIdentityParser = identityRequest.mIdentityParser;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return mServiceInfo.getAuthorizationHeader();
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }

        @Override
        public String getBodyContentType() {
            // A set body is labelled as JSON; otherwise Volley's default form content type goes
            // with the encoded params.
            return identityRequest.body != null ? APPLICATION_JSON : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return identityRequest.body != null ? identityRequest.body : super.getBody();
        }


        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {

            // Any exception, including a parse failure, becomes an error response, so Volley
            // reports it to the callback instead of throwing.
            try {
                final InputStream inputStream = new ByteArrayInputStream(response.data);
                final T identityResponse = mIdentityParser.parse(inputStream);

                return Response.success(identityResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                DDLog.e(TAG, e.getMessage(), e);
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // The parsed value reaches the callback on Volley's delivery thread.
            mResponseListener.onResponse(response);
        }


}
