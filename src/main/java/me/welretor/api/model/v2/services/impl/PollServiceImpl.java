/*
 * Sends poll requests to the v2 API: answering a poll, fetching one poll, fetching an item's polls
 * and fetching global polls. Each public method formats a relative URL with createApiV2Url and
 * builds an ApiRequest with the matching HTTP method, callback and parser. It then executes the
 * request, so results reach the caller only through the NetworkRequestCallBack. The protected
 * parser factories turn the response stream into an ApiResponse, and only answerPoll sends a JSON
 * body.
 */
package me.welretor.api.model.v2.services.impl;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Poll;
import me.welretor.model.SinglePollResponse;

public class PollServiceImpl extends BaseService implements PollService {
    /**
     * Format strings take the poll or item id through createApiV2Url; for example,
     * POLL_RESPONSES_URL with id "42" becomes "polls/42/responses" before createApiV2Url builds
     * the full URL.
     */
    private static final String BASE_POLL_URL = "polls/";
    public static final String POLL_BY_ID = "polls/%s";
    private static final String POLL_BY_ITEM_ID = "items/%s/polls";
    private static final String POLL_RESPONSES_URL = "polls/%s/responses";

    @Override
    public void answerPoll(String optionId, String pollId, NetworkRequestCallBack<SinglePollResponse> networkRequestCallBack) {
        String url = createApiV2Url(POLL_RESPONSES_URL, pollId);
        // The POST body is ResponseOptions serialized with createPostGson, so optionId is written
        // under whatever field naming that Gson applies.
        ResponseOptions responseOptions = new ResponseOptions();
        responseOptions.setOptionId(optionId);
        Gson serializer = createPostGson();
        String data = serializer.toJson(responseOptions);
        // The reply is a single response object, so it is read with createSingleResponseParser
        // rather than the poll parsers.
        ApiRequest<SinglePollResponse> apiActionRequest = new ApiRequestBuilder<SinglePollResponse>()
                .setUrl(url)
                .setBody(data)
                .setMethod(Request.Method.POST)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createSingleResponseParser())
                .build();
        apiActionRequest.execute();
    }

    @Override
    public void getPollByPollId(String pollId, NetworkRequestCallBack<Poll> networkRequestCallBack) {
        String url = createApiV2Url(POLL_BY_ID, pollId);

        ApiRequest<Poll> apiActionRequest = new ApiRequestBuilder<Poll>()
                .setUrl(url)
                .setMethod(Request.Method.GET)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createPollParser())
                .build();
        apiActionRequest.execute();
    }

    @Override
    public void getPollsByItemId(String itemId, NetworkRequestCallBack<List<Poll>> networkRequestCallBack) {
        String url = createApiV2Url(POLL_BY_ITEM_ID, itemId);

        ApiRequest<List<Poll>> apiActionRequest = new ApiRequestBuilder<List<Poll>>()
                .setUrl(url)
                .setMethod(Request.Method.GET)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createPollListParser())
                .build();
        apiActionRequest.execute();
    }

    @Override
    public void getGlobalPolls(NetworkRequestCallBack<List<Poll>> networkRequestCallBack) {
        // The query is appended to the literal path, giving "polls/?type=global". Because this URL
        // holds a "?", a back-off header on its response can be recorded by
        // NetworkRequester.parseHeaders.
        String url  = createApiV2Url(BASE_POLL_URL + "?type=global");
        ApiRequest<List<Poll>> apiActionRequest = new ApiRequestBuilder<List<Poll>>()
                .setUrl(url)
                .setMethod(Request.Method.GET)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createPollListParser())
                .build();
        apiActionRequest.execute();
    }

    /**
     * Parser for one poll. The body is described to the inherited parseJSONFirstV2 as a list of
     * polls, while this parser yields ApiResponse<Poll>. The anonymous TypeToken subclass keeps
     * the generic type available to Gson at runtime. The method is protected, so a subclass can
     * supply its own parser.
     */
    protected BaseJsonParser<Poll> createPollParser() {
        return new BaseJsonParser<Poll>() {
            @Override
            public ApiResponse<Poll> parse(InputStream json) throws ResponseException {
                return parseJSONFirstV2(json, new TypeToken<ApiResponse<List<Poll>>>(){}.getType());
            }
        };
    }

    /**
     * Same body shape as createPollParser, but parseJSONv2 keeps the whole list; both list
     * endpoints use it.
     */
    protected BaseJsonParser<List<Poll>> createPollListParser() {
        return new BaseJsonParser<List<Poll>>() {
            @Override
            public ApiResponse<List<Poll>> parse(InputStream json) throws ResponseException {
                return parseJSONv2(json, new TypeToken<ApiResponse<List<Poll>>>(){}.getType());
            }
        };
    }

    /**
     * Parses the answerPoll reply the same way as createPollParser, with SinglePollResponse as the
     * element type.
     */
    protected BaseJsonParser<SinglePollResponse> createSingleResponseParser() {
        return new BaseJsonParser<SinglePollResponse>() {
            @Override
            public ApiResponse<SinglePollResponse> parse(InputStream json) throws ResponseException {
                return parseJSONFirstV2(json, new TypeToken<ApiResponse<List<SinglePollResponse>>>(){}.getType());
            }
        };
    }

    /**
     * Holds the one field sent as the answer body; an unset optionId reaches serialization as
     * null.
     */
    private static class ResponseOptions {
        private String optionId;

        public String getOptionId() {
            return optionId;
        }

        public void setOptionId(String optionId) {
            this.optionId = optionId;
        }
    }
}
