/*
 * Loads recommendations: sessions, and people to follow for a given user id. Each method builds
 * its path with createRecommendationUrl, passes the URL through appendApiEnvelope, attaches the
 * header map from getAuthHeader, and runs a request with method code 0. The parser returns the
 * full list of Recommendation objects to the callback. These are the only requests in this set
 * that pass explicit headers.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

public class RecommendationService extends BaseService{
	
	protected static final String SESSION_REC_URL = "session";
	/**
	 * The %s receives the user id, so "u1" yields "people/followed/u1" before the envelope step.
	 */
	protected static final String PEOPLE_REC_URL = "people/followed/%s";
	
	protected static final String X_APPLICATION_ID = "X-DD-APPLICATION-ID";
	
	public void getSessionRecommendations (NetworkRequestCallBack<List<Recommendation>> networkRequestCallBack) {
		String url = createRecommendationUrl(SESSION_REC_URL);
		// The envelope step runs only after the path is complete, so it sees the full URL.
		url = appendApiEnvelope(url);
		
		ApiRequest<List<Recommendation>> sessionRecomendationRequest = new ApiRequestBuilder<List<Recommendation>>()
        .setMethod(0)
        .setUrl(url)
        .setHeaders(getAuthHeader())
        .setNetworkRequestCallBack(networkRequestCallBack)
        .setParser(createRecommendationParser())
        .build();
	  sessionRecomendationRequest.execute();
	}
	
	public void getFollowRecommendations(String userId, NetworkRequestCallBack<List<Recommendation>> networkRequestCallBack) {
		String url = createRecommendationUrl(PEOPLE_REC_URL, userId);
		url = appendApiEnvelope(url);
		ApiRequest<List<Recommendation>> apiRequest = new ApiRequestBuilder<List<Recommendation>>()
      .setMethod(0)
      .setUrl(url)
      .setHeaders(getAuthHeader())
      .setNetworkRequestCallBack(networkRequestCallBack)
      .setParser(createRecommendationParser())
      .build();
		apiRequest.execute();
	}
	
	/**
	 * Builds a fresh map on each call and reads the event config at that moment. The
	 * X-DD-APPLICATION-ID header therefore carries the event id that is current when the request
	 * is made.
	 */
	private HashMap<String, String> getAuthHeader() {
		HashMap<String, String> header = new HashMap<String,String>();
	  header.put(X_APPLICATION_ID, EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig().getId());
		return header;
	}
	
    
	//Parsers
	protected BaseJsonParser<List<Recommendation>> createRecommendationParser() {
    	return new BaseJsonParser<List<Recommendation>>() {
            @Override
            public ApiResponse<List<Recommendation>> parse(InputStream is) throws ResponseException {
                Type listType = new TypeToken<ApiResponse<List<Recommendation>>>() {}.getType();
                // Keeps the full recommendation list rather than narrowing it to one entry.
                return parseJSONv2(is, listType);
            }
        };
    }
}
