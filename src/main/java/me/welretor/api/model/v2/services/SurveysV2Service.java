/*
 * Posts a survey answer, either a set of chosen options or free-form text, to the v2 responses
 * path of one question. Each method fills the path with the survey and question ids, appends the
 * activity id, and puts the answer into a SurveyResponse. It serializes that object with Gson and
 * sends it with method code 1 through ApiRequestBuilder. The overloads that take an item id also
 * set it on the SurveyResponse and use createPostGson. The others use a builder with
 * SurveyResponseExclusionStrategy. No signing method is set in these requests. All four share
 * createAnswerQuestionParser.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.SurveyResponse;
import me.welretor.model.SurveyResponseExclusionStrategy;

public class SurveysV2Service extends BaseService {

    protected static final String BASE_SURVEY_URL = "surveys/";
    /**
     * The two %s slots take surveyId and then questionId, for example
     * "surveys/12/questions/7/responses".
     */
    protected static final String ANSWER_QUESTION_URL = BASE_SURVEY_URL + "%s/questions/%s/responses";

    /**
     * Multiple-choice answer without an item id. Each option id is added in list order; an empty
     * list sends no options, and the loop needs a non-null list.
     */
    public void answerMultipleChoiceQuestion(String surveyId,
                                             String questionId,
                                             List<String> optionIds,
                                             String activityId,
                                             NetworkRequestCallBack<SurveyQuestionRequest> networkRequestCallBack) {
        String url = createApiV2Url(ANSWER_QUESTION_URL,
                                  surveyId,
                                  questionId);
        url = appendActivityId(url,
                activityId);
        SurveyResponse surveyResponse = new SurveyResponse();
        for (String optionId : optionIds) {
            surveyResponse.addSurveyOption(optionId);
        }
        // The exclusion strategy is attached only in the overloads without an item id, so the
        // serialized fields can differ from those built by createPostGson.
        Gson serializer =  createPostGsonBuilder().setExclusionStrategies(new SurveyResponseExclusionStrategy())
                .create();
        String data = serializer.toJson(surveyResponse);
        ApiRequest<SurveyQuestionRequest> apiActionRequest = new ApiRequestBuilder<SurveyQuestionRequest>().setUrl(url)
                                                                             .setBody(data)
                                                                             .setMethod(1)
                                                                             .setNetworkRequestCallBack(networkRequestCallBack)
                                                                             .setParser(createAnswerQuestionParser())
                                                                             .build();
        apiActionRequest.execute();
    }

    /**
     * Same request as the four-argument overload, but the item id is set on the response and the
     * plain createPostGson serializer is used.
     */
    public void answerMultipleChoiceQuestion(String surveyId,
                                             String questionId,
                                             List<String> optionIds,
                                             String itemId,
                                             String activityId,
                                             NetworkRequestCallBack<SurveyQuestionRequest> networkRequestCallBack) {
        String url = createApiV2Url(ANSWER_QUESTION_URL,
                                  surveyId,
                                  questionId);
        url = appendActivityId(url,
                activityId);
        SurveyResponse surveyResponse = new SurveyResponse();
        for (String optionId : optionIds) {
            surveyResponse.addSurveyOption(optionId);
        }
        surveyResponse.setItemId(itemId);
        Gson serializer = createPostGson();
        String data = serializer.toJson(surveyResponse);
        ApiRequest<SurveyQuestionRequest> apiActionRequest = new ApiRequestBuilder<SurveyQuestionRequest>().setUrl(url)
                                                                             .setBody(data)
                                                                             .setMethod(1)
                                                                             .setNetworkRequestCallBack(networkRequestCallBack)
                                                                             .setParser(createAnswerQuestionParser())
                                                                             .build();
        apiActionRequest.execute();
    }

    /**
     * Free-form answer: the text goes into the response's value instead of options. It is
     * serialized with the exclusion strategy, like the option overload without an item id.
     */
    public void answerFreeFormQuestion(String surveyId,
                                       String questionId,
                                       String freeFormText,
                                       String activityId,
                                       NetworkRequestCallBack<SurveyQuestionRequest> networkRequestCallBack) {
        String url = createApiV2Url(ANSWER_QUESTION_URL,
                                  surveyId,
                                  questionId);
        url = appendActivityId(url,
                activityId);
        SurveyResponse surveyResponse = new SurveyResponse();
        surveyResponse.setValue(freeFormText);
        Gson serializer =  createPostGsonBuilder().setExclusionStrategies(new SurveyResponseExclusionStrategy())
                .create();
        String data = serializer.toJson(surveyResponse);
        ApiRequest<SurveyQuestionRequest> apiActionRequest = new ApiRequestBuilder<SurveyQuestionRequest>().setUrl(url)
                                                                             .setBody(data)
                                                                             .setMethod(1)
                                                                             .setNetworkRequestCallBack(networkRequestCallBack)
                                                                             .setParser(createAnswerQuestionParser())
                                                                             .build();
        apiActionRequest.execute();
    }

    /**
     * Free-form answer carrying an item id, serialized with createPostGson and no exclusion
     * strategy.
     */
    public void answerFreeFormQuestion(String surveyId,
                                       String questionId,
                                       String freeFormText,
                                       String itemId,
                                       String activityId,
                                       NetworkRequestCallBack<SurveyQuestionRequest> networkRequestCallBack) {
        String url = createApiV2Url(ANSWER_QUESTION_URL,
                                  surveyId,
                                  questionId);
        url = appendActivityId(url,
                activityId);
        SurveyResponse surveyResponse = new SurveyResponse();
        surveyResponse.setValue(freeFormText);
        surveyResponse.setItemId(itemId);
        Gson serializer = createPostGson();
        String data = serializer.toJson(surveyResponse);
        ApiRequest<SurveyQuestionRequest> apiActionRequest = new ApiRequestBuilder<SurveyQuestionRequest>().setUrl(url)
                                                                             .setBody(data)
                                                                             .setMethod(1)
                                                                             .setNetworkRequestCallBack(networkRequestCallBack)
                                                                             .setParser(createAnswerQuestionParser())
                                                                             .build();
        apiActionRequest.execute();
    }

    /**
     * Parses the reply as a list of SurveyQuestionRequest and hands it to parseJSONFirstV2. That
     * is why the TypeToken is a List even though the callback type is a single request.
     */
    protected BaseJsonParser<SurveyQuestionRequest> createAnswerQuestionParser() {
        return new BaseJsonParser<SurveyQuestionRequest>() {
            @Override
            public ApiResponse<SurveyQuestionRequest> parse(InputStream response) throws ResponseException {
                // The server answers with a list; only the first entry is used
                Type answerListType = new TypeToken<ApiResponse<List<SurveyQuestionRequest>>>() {}.getType();
                return parseJSONFirstV2(response,
                                   answerListType);
            }
        };
    }
}
