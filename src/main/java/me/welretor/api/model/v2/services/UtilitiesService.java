/*
 * Wraps three utility endpoints of the v2 API and one plain JSON fetch. declareInterest,
 * syncMetric and simulateError each build an ApiRequest through ApiRequestBuilder, using a URL
 * from createApiV2Url, an HTTP method, an optional body and the boolean parser from BaseService.
 * Each then calls execute, so a result reaches the caller only through a callback, and only where
 * one is set. getOhShitFile instead uses Volley directly against the URL kept by StateManager and
 * hands the JSON reply to a new OSFManager.
 */
package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.osf.OSFManager;

import org.json.JSONObject;

public class UtilitiesService extends BaseService {
    /**
     * Relative paths under "utility/"; for example DECLARE_INTEREST_URL is
     * "utility/declareinterest" before createApiV2Url turns it into a full address.
     */
    private static final String UTILITIES_BASE_URL = "utility/";
    private static final String DECLARE_INTEREST_URL = UTILITIES_BASE_URL + "declareinterest";
    private static final String SIMULATE_ERROR_URL = UTILITIES_BASE_URL + "simulateerror";
    private static final String METRICS_URL = UTILITIES_BASE_URL + "reporting/metrics";

    /**
     * Sends a POST with the empty JSON object "{}" as its body and reports the parsed boolean
     * through the given callback.
     */
    public void declareInterest(NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        String url = createApiV2Url(DECLARE_INTEREST_URL);
        ApiRequest<Boolean> apiRequest =
                new ApiRequestBuilder<Boolean>().setUrl(url).setBody("{}")
                        .setMethod(Request.Method.POST)
                        .setNetworkRequestCallBack(networkRequestCallBack)
                        .setParser(createBooleanParser())
                        .build();

        apiRequest.execute();
    }

    /**
     * Posts the caller's JSON text unchanged as the body; no callback is attached, so the caller
     * never sees the result.
     */
    public void syncMetric(String jsonMetricList) {
        String url = createApiV2Url(METRICS_URL);
        ApiRequest<Boolean> apiRequest =
                new ApiRequestBuilder<Boolean>().setIsClientCrendentialOk(true).setUrl(url)
                        .setBody(jsonMetricList).setMethod(Request.Method.POST)
                        .setParser(createBooleanParser())
                        .build();

        apiRequest.execute();
    }

    public void simulateError(int errorCode, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // The code is appended as a path segment, so errorCode 503 gives
        // "utility/simulateerror/503".
        String url = createApiV2Url(SIMULATE_ERROR_URL + "/" + errorCode);
        ApiRequest<Boolean> apiRequest =
                new ApiRequestBuilder<Boolean>().setUrl(url)
                        .setMethod(Request.Method.GET)
                        .setNetworkRequestCallBack(networkRequestCallBack)
                        .setParser(createBooleanParser())
                        .build();
        apiRequest.execute();
    }

    public void getOhShitFile() {
        // Instantiate the RequestQueue.
        RequestQueue _rq = Volley.newRequestQueue(WelreTorApplication.getInstance());
        // The target URL is read from StateManager with the application as context rather than
        // built with createApiV2Url.
        String url = StateManager.getOSFUrl(WelreTorApplication.getInstance());

        // Request a json response from the provided URL.
        JsonObjectRequest _jsonReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // The parsed JSON object goes straight to a new OSFManager; the instance
                        // is not kept here.
                        new OSFManager(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

            }
        }
        );

        // Add the request to the RequestQueue.
        _rq.add(_jsonReq);
    }
}
