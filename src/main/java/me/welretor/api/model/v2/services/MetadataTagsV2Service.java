/*
 * Searches metadata tags of two kinds, mentions and hashtags, by a filter string. Both public
 * methods start from the same "metadatatags/" URL, add the filter with appendSearchQuery and a
 * kind value with appendType, then run a request with method code 0. Their parsers read the reply
 * as a list of the matching model. The two methods differ only in the type string and the parser.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Hashtag;
import me.welretor.model.Mention;

public class MetadataTagsV2Service extends BaseService {
	private static final String BASE_SOCIAL_URL = "metadatatags/";
	/**
	 * Sent as the type value by appendType; together with the parser, it is the only thing that
	 * separates a mention search from a hashtag search on the shared path.
	 */
	private static final String MENTION = "Mention";
	private static final String HASHTAG = "Hashtag";
	
	public void searchMentions(String filter, NetworkRequestCallBack<List<Mention>> networkRequestCallBack) {
		String url = createApiV2Url(BASE_SOCIAL_URL);
		// The filter goes in first and the type after, so the final URL carries both the search
		// query and the kind.
		url = appendSearchQuery(url, filter);
		url = appendType(url, MENTION);
		ApiRequest<List<Mention>> apiActionRequest = new ApiRequestBuilder<List<Mention>>()
        .setUrl(url)
        .setMethod(0)
        .setNetworkRequestCallBack(networkRequestCallBack)
        .setParser(createMentionsParser())
        .build();
    apiActionRequest.execute();
	}
	
	public void searchHashtags(String filter, NetworkRequestCallBack<List<Hashtag>> networkRequestCallBack) {
		String url = createApiV2Url(BASE_SOCIAL_URL);
		url = appendSearchQuery(url, filter);
		url = appendType(url, HASHTAG);
		ApiRequest<List<Hashtag>> apiActionRequest = new ApiRequestBuilder<List<Hashtag>>()
        .setUrl(url)
        .setMethod(0)
        .setNetworkRequestCallBack(networkRequestCallBack)
        .setParser(createHashtagsParser())
        .build();
    apiActionRequest.execute();
	}
	
	//Parsers
	protected BaseJsonParser<Mention> createMentionsParser() {
	  return new BaseJsonParser<Mention>() {
      @Override
      public ApiResponse parse(InputStream is) throws ResponseException {
        Type listType = new TypeToken<ApiResponse<List<Mention>>>() {}.getType();
        return parseJSONv2(is, listType);
      }
    };
	}
	
	/**
	 * Same as the mention parser, but the list holds Hashtag entries.
	 */
	protected BaseJsonParser<Hashtag> createHashtagsParser() {
    return new BaseJsonParser<Hashtag>() {
      @Override
      public ApiResponse parse(InputStream is) throws ResponseException {
        Type listType = new TypeToken<ApiResponse<List<Hashtag>>>() {}.getType();
        return parseJSONv2(is, listType);
      }
    };
	}
}
