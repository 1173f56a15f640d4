/*
 * Volley request that wraps an ApiRequest, taking its method, URL, headers, content type and body.
 * It parses both success and error bodies with the request's baseJsonParser. Results go to the
 * request's NetworkRequestCallBack, which also serves as the error listener. After a successful
 * parse it reads a back-off header and registers a do-not-call delay for the endpoint.
 */
package me.welretor.api.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class NetworkRequester extends Request<ApiResponse> {

    public static final String X_DDAPI_VERSION = "x-ddapi-version";
    public static final String X_DDAPI_BACKOFF = "X-DDAPI-Backoff";
    private ApiRequest mApiRequest;

    public NetworkRequester(ApiRequest apiRequest) {
        super(apiRequest.method, apiRequest.url, apiRequest.networkRequestCallBack);
        // Caching is off, so EventQueueManager's disk cache is not used for these requests.
        setShouldCache(false);
        this.mApiRequest = apiRequest;
    }

    public ApiRequest getApiRequest() {
        return mApiRequest;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The version header is put first, so an ApiRequest header with the same key replaces it.
        Map<String, String> params = new HashMap<>();
        params.put(X_DDAPI_VERSION, Utils.getAppVersion(WelreTorApplication.getInstance()));
        if (mApiRequest.headers != null) {
            params.putAll(mApiRequest.headers);
        }
        return params;
    }

    @Override
    @ApiRequestBuilder.ContentType
    public String getBodyContentType() {
        return mApiRequest.contentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mApiRequest.body;
    }

    @Override
    protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(response.data);
            // Any exception from the parser, including a ResponseException, becomes a ParseError.
            // Headers are read only after a successful parse.
            result = Response.success(mApiRequest.baseJsonParser.parse(inputStream), HttpHeaderParser.parseCacheHeaders(response));
            parseHeaders(response);
        } catch (Exception e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // When the error body parses, its message and error code become a ResponseException, which
        // NetworkRequestCallBack routes to handleServerError.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            InputStream inputStream = new ByteArrayInputStream(volleyError.networkResponse.data);
            try {
                ApiResponse apiResponse = mApiRequest.baseJsonParser.parse(inputStream);
                return new ResponseException(apiResponse.getMessage(), apiResponse.getErrorCode());
            } catch (Exception e) {
                // Unparseable error body: fall back to the original error
            }
        }
        return volleyError;
    }

    @Override
    protected void deliverResponse(ApiResponse response) {
        // Passes the response to the callback's onResponse, which checks success itself.
        if (mApiRequest.networkRequestCallBack != null) {
            mApiRequest.networkRequestCallBack.onResponse(response);
        }
    }

    private void parseHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        try {
            if (headers != null) {
                String header = headers.get(X_DDAPI_BACKOFF);
                if (StringUtils.isNotEmpty(header)) {
                    long delayTimeInMilliseconds = Long.parseLong(header);
                    String url = mApiRequest.url;
                    int indexMark = url.indexOf("?");
                    if (indexMark != -1) {
                        int indexSlash = StringUtils.ordinalIndexOf(url, "/", 4);
                        if (indexSlash != -1) {
                            url = url.substring(indexSlash + 1, indexMark);
                            WelreTorApplication.getInstance().getApiDoNotCallManager().addDoNotCall(url, delayTimeInMilliseconds);
                        }
                    }
                }
            }
        } catch (Exception e) {
            DDLog.e(e.getMessage());
        }
    }
}
