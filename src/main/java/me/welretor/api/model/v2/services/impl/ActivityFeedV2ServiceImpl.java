/*
 * Implements ActivityFeedV2Service against the v2 API, covering activity feed groups, single
 * activities, photo feed images, likes, comments, flags, check-ins and image uploads. Every
 * request method follows one pattern: fill a path template from the constants with the given ids
 * through createApiV2Url, add query parameters for list calls, and set the HTTP method, an
 * optional body and a parser from one of the create...Parser factories. It then calls execute, so
 * results reach the caller only through the NetworkRequestCallBack. The parsers differ only in the
 * Gson type they describe and in which BaseService helper reads the stream.
 */
package me.welretor.api.model.v2.services.impl;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.SupplementalApiResponse;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.json.parsers.BaseSupplementalJsonParser;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.model.v2.responses.ShowupSupplementResponse;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.PhotoFeed;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.util.ISO8601;

public class ActivityFeedV2ServiceImpl extends BaseService implements ActivityFeedV2Service {

    /**
     * Path templates where each %s takes an id; for example ACTIVITY_COMMENT_URL with activity 7
     * gives "activities/7/comments".
     */
    private static final String ACTIVITY_GROUPS_URL = "activitygroups/";

    private static final String ACTIVITIES_FOR_USER_URL = "users/%s/activitygroups";
    private static final String ACTIVITIES_FOR_ITEM_URL = "items/%s/activitygroups";

    private static final String PHOTO_FEED_IMAGES = "images/activities";
    /**
     * Page size sent with every photo feed request; the activity group lists instead use a fixed
     * count of 20 set in appendCountAndModifiedBefore.
     */
    private static final int NUMBER_OF_IMAGES_FOR_PHOTO_FEED = 50;

    private static final String ACTIVITY_BASE_URL = "activities/";
    private static final String ACTIVITY_ITEM_URL = ACTIVITY_BASE_URL + "%s";
    private static final String ACTIVITY_COMMENT_URL = ACTIVITY_ITEM_URL + "/comments";
    private static final String ACTIVITY_IMAGE_URL = ACTIVITY_ITEM_URL + "/images";
    private static final String ACTIVITY_LIKE_URL = ACTIVITY_ITEM_URL + "/likes";
    private static final String ACTIVITY_FLAG_URL = ACTIVITY_ITEM_URL + "/flag";
    /**
     * Two slots, activity first and comment second, so activity 7 and comment 3 give
     * "activities/7/comments/3".
     */
    private static final String ACTIVITY_COMMENT_DELETE_URL = ACTIVITY_COMMENT_URL + "/%s";

    /**
     * Reads the whole v2 response as a list of groups. The anonymous TypeToken subclass keeps the
     * generic type, so Gson can rebuild ApiResponse<List<ActivityFeedGroup>> at run time despite
     * erasure.
     */
    public BaseJsonParser<List<ActivityFeedGroup>> createActivityFeedGroupParser() {
        return new BaseJsonParser<List<ActivityFeedGroup>>() {
            @Override
            public ApiResponse<List<ActivityFeedGroup>> parse(InputStream is) throws ResponseException {
                Type type = new TypeToken<ApiResponse<List<ActivityFeedGroup>>>() {
                }.getType();
                return parseJSONv2(is, type);
            }
        };
    }

    public BaseJsonParser<List<PhotoFeed>> createPhotoFeedParser() {
        return new BaseJsonParser<List<PhotoFeed>>() {
            @Override
            public ApiResponse<List<PhotoFeed>> parse(InputStream is) throws ResponseException {
                Type type = new TypeToken<ApiResponse<List<PhotoFeed>>>() {
                }.getType();
                return parseJSONv2(is, type);
            }
        };
    }

    /**
     * Unlike the other parsers, this one reads both the group list and a ShowupSupplementResponse,
     * calling parseJson rather than parseJSONv2, and returns a SupplementalApiResponse.
     */
    public BaseSupplementalJsonParser<List<ActivityFeedGroup>, ShowupSupplementResponse> createActivityFeedForItemParser() {
        return new BaseSupplementalJsonParser<List<ActivityFeedGroup>, ShowupSupplementResponse>() {
            @Override
            public SupplementalApiResponse<List<ActivityFeedGroup>, ShowupSupplementResponse> parse(InputStream is) throws ResponseException {
                Type type = new TypeToken<SupplementalApiResponse<List<ActivityFeedGroup>, ShowupSupplementResponse>>() {
                }.getType();
                return parseJson(is, type);
            }
        };
    }

    /**
     * The type token describes a list of items while the parser's result holds one
     * ActivityFeedItem, so picking a single element out of that list rests on parseJSONFirstV2.
     * createLikeParser, createCommentParser and the two delete parsers follow the same pattern.
     */
    public BaseJsonParser<ActivityFeedItem> createActivityFeedItemParser() {
        return new BaseJsonParser<ActivityFeedItem>() {
            @Override
            public ApiResponse<ActivityFeedItem> parse(InputStream is) throws ResponseException {
                Type type = new TypeToken<ApiResponse<List<ActivityFeedItem>>>() {
                }.getType();
                return parseJSONFirstV2(is, type);
            }
        };
    }

    /**
     * The flag reply is read directly as a boolean value, not as a list.
     */
    public BaseJsonParser<Boolean> createFlagParser() {
        return new BaseJsonParser<Boolean>() {
            @Override
            public ApiResponse<Boolean> parse(InputStream is) throws ResponseException {
                Type type = new TypeToken<ApiResponse<Boolean>>() {
                }.getType();
                return parseJSONv2(is, type);
            }
        };
    }

    public BaseJsonParser<LikeCheckIn> createLikeParser() {
        return new BaseJsonParser<LikeCheckIn>() {
            @Override
            public ApiResponse<LikeCheckIn> parse(InputStream is) throws ResponseException {
                Type type = new TypeToken<ApiResponse<List<LikeCheckIn>>>() {
                }.getType();
                return parseJSONFirstV2(is, type);
            }
        };
    }

    /**
     * Reads the delete reply as a list of Void, so any value it yields is null, since Void has no
     * instances.
     */
    public BaseJsonParser<Void> createDeleteLikeParser() {
        return new BaseJsonParser<Void>() {
            @Override
            public ApiResponse<Void> parse(InputStream is) throws ResponseException {
                Type type = new TypeToken<ApiResponse<List<Void>>>() {
                }.getType();
                return parseJSONFirstV2(is, type);
            }
        };
    }

    public BaseJsonParser<CheckinComment> createCommentParser() {
        return new BaseJsonParser<CheckinComment>() {
            @Override
            public ApiResponse<CheckinComment> parse(InputStream is) throws ResponseException {
                Type type = new TypeToken<ApiResponse<List<CheckinComment>>>() {
                }.getType();
                return parseJSONFirstV2(is, type);
            }
        };
    }

    public BaseJsonParser<Void> createDeleteCommentParser() {
        return new BaseJsonParser<Void>() {
            @Override
            public ApiResponse<Void> parse(InputStream is) throws ResponseException {
                Type type = new TypeToken<ApiResponse<List<Void>>>() {
                }.getType();
                return parseJSONFirstV2(is, type);
            }
        };
    }

    /**
     * Requests "activitygroups/" with the shared paging query; a null modifiedBefore simply leaves
     * that parameter out.
     */
    @Override
    public void getActivityGroups(Date modifiedBefore, NetworkRequestCallBack<List<ActivityFeedGroup>> networkRequestCallBack) {
        String url = createApiV2Url(ACTIVITY_GROUPS_URL);

        // add count parameter and modifiedBefore if passed in
        url = appendCountAndModifiedBefore(url, modifiedBefore);

        ApiRequest<List<ActivityFeedGroup>> apiRequest = new ApiRequestBuilder<List<ActivityFeedGroup>>()
                .setUrl(url)
                .setParser(createActivityFeedGroupParser())
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setMethod(Request.Method.GET)
                .build();

        apiRequest.execute();
    }

    @Override
    public void getActivitiesForHashtag(String hashTag, Date modifiedBefore, NetworkRequestCallBack<List<ActivityFeedGroup>> networkRequestCallBack) {
        String url = createApiV2Url(ACTIVITY_GROUPS_URL, hashTag);

        // The tag is written into the query as hashtag=..., and count and, if set, modifiedBefore
        // follow it.
        url = String.format(Locale.US, "%s&hashtag=%s", url, hashTag);

        // add count parameter and modifiedBefore if passed in
        url = appendCountAndModifiedBefore(url, modifiedBefore);

        ApiRequest<List<ActivityFeedGroup>> apiRequest = new ApiRequestBuilder<List<ActivityFeedGroup>>()
                .setUrl(url)
                .setParser(createActivityFeedGroupParser())
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setMethod(Request.Method.GET)
                .build();

        apiRequest.execute();
    }

    @Override
    public void getActivitiesForUser(String userId, Date modifiedBefore, NetworkRequestCallBack<List<ActivityFeedGroup>> networkRequestCallBack) {
        // userId fills the %s of "users/%s/activitygroups"; paging works as in getActivityGroups.
        String url = createApiV2Url(ACTIVITIES_FOR_USER_URL, userId);

        // add count parameter and modifiedBefore if passed in
        url = appendCountAndModifiedBefore(url, modifiedBefore);

        ApiRequest<List<ActivityFeedGroup>> apiRequest = new ApiRequestBuilder<List<ActivityFeedGroup>>()
                .setUrl(url)
                .setParser(createActivityFeedGroupParser())
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setMethod(Request.Method.GET)
                .build();

        apiRequest.execute();
    }

    @Override
    public void getActivitiesForItem(String itemId, Date modifiedBefore, NetworkRequestCallBack<List<ActivityFeedGroup>> networkRequestCallBack) {
        String url = createApiV2Url(ACTIVITIES_FOR_ITEM_URL, itemId);

        // add count parameter and modifiedBefore if passed in
        url = appendCountAndModifiedBefore(url, modifiedBefore);

        // Uses the supplemental parser, so the response built for the callback is a
        // SupplementalApiResponse that also carries a ShowupSupplementResponse.
        ApiRequest<List<ActivityFeedGroup>> apiRequest = new ApiRequestBuilder<List<ActivityFeedGroup>>()
                .setUrl(url)
                .setParser(createActivityFeedForItemParser())
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setMethod(Request.Method.GET)
                .build();

        apiRequest.execute();
    }

    @Override
    public void getActivity(String activityId, NetworkRequestCallBack<ActivityFeedGroup> networkRequestCallBack) {
        // GET on "activities/<id>", with the reply read by the single-item parser.
        String url = createApiV2Url(ACTIVITY_ITEM_URL, activityId);

        ApiRequest<ActivityFeedGroup> apiRequest = new ApiRequestBuilder<ActivityFeedGroup>()
                .setUrl(url)
                .setParser(createActivityFeedItemParser())
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setMethod(Request.Method.GET)
                .build();

        apiRequest.execute();
    }

    @Override
    public void uploadImage(String checkinId, byte[] img, NetworkRequestCallBack<Image> networkRequestCallBack) {
        String url = createApiV2Url(ACTIVITY_IMAGE_URL, checkinId);

        // The body is sent with content type image/jpeg, and the reply is parsed by
        // createImageParser from BaseService.
        ApiRequest<Image> req = new ApiRequestBuilder<Image>()
                .setUrl(url)
                .setMethod(Request.Method.POST)
                .setBody(img)  // send the raw data not a base64 string
                .setContentType("image/jpeg")
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createImageParser())
                .build();

        req.execute();
    }

    /**
     * Like and unlike share the address "activities/<id>/likes"; only the method differs, POST
     * with "{}" to add and DELETE with no body to remove.
     */
    @Override
    public void createLike(String activityId, NetworkRequestCallBack<LikeCheckIn> networkRequestCallBack) {
        String url = createApiV2Url(ACTIVITY_LIKE_URL, activityId);

        ApiRequest<LikeCheckIn> apiRequest = new ApiRequestBuilder<LikeCheckIn>()
                .setUrl(url)
                .setMethod(Request.Method.POST)
                .setBody("{}")
                .setParser(createLikeParser())
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        apiRequest.execute();
    }

    @Override
    public void deleteLike(String activityId, NetworkRequestCallBack<Void> networkRequestCallBack) {
        String url = createApiV2Url(ACTIVITY_LIKE_URL, activityId);

        ApiRequest<Void> request = new ApiRequestBuilder<Void>()
                .setUrl(url)
                .setMethod(Request.Method.DELETE)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createDeleteLikeParser())
                .build();

        request.execute();
    }

    @Override
    public void createComment(String activityId, CheckinComment commentObject, NetworkRequestCallBack<CheckinComment> networkRequestCallBack) {
        String url = createApiV2Url(ACTIVITY_COMMENT_URL, activityId);

        // The comment is turned into JSON with the serializer from getV2JsonSerializer, and that
        // string becomes the POST body.
        Gson gson = getV2JsonSerializer();
        String data = gson.toJson(commentObject);

        ApiRequest<CheckinComment> request = new ApiRequestBuilder<CheckinComment>()
                .setUrl(url)
                .setBody(data)
                .setMethod(Request.Method.POST)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createCommentParser())
                .build();

        request.execute();
    }

    @Override
    public void deleteComment(String activityId, String commentId, NetworkRequestCallBack<Void> networkRequestCallBack) {
        // DELETE with no body; createDeleteCommentParser reads the reply as Void.
        String url = createApiV2Url(ACTIVITY_COMMENT_DELETE_URL, activityId, commentId);

        ApiRequest<Void> request = new ApiRequestBuilder<Void>()
                .setUrl(url)
                .setMethod(Request.Method.DELETE)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createDeleteCommentParser())
                .build();

        request.execute();
    }

    @Override
    public void deleteCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        // DELETE on the same "activities/<id>" address that getActivity reads; the reply is parsed
        // as a single ActivityFeedItem.
        String url = createApiV2Url(ACTIVITY_ITEM_URL, activityId);
        ApiRequest<ActivityFeedItem> request = new ApiRequestBuilder<ActivityFeedItem>()
                .setUrl(url)
                .setMethod(Request.Method.DELETE)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createActivityFeedItemParser())
                .build();
        request.execute();
    }

    @Override
    public void flagCheckin(String activityId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // POST of "{}" to "activities/<id>/flag"; createFlagParser reads the reply as a boolean.
        String url = createApiV2Url(ACTIVITY_FLAG_URL, activityId);
        ApiRequest<Boolean> apiRequest = new ApiRequestBuilder<Boolean>()
                .setUrl(url)
                .setMethod(Request.Method.POST)
                .setBody("{}")
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createFlagParser())
                .build();
        apiRequest.execute();
    }

    @Override
    public void createCheckin(CheckinPost checkinObject, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        // Posts to "activities/" itself, the base of all item paths, with the CheckinPost
        // serialized by the v2 Gson, and reads back the created item with the single-item parser.
        String url = createApiV2Url(ACTIVITY_BASE_URL);
        Gson gson = getV2JsonSerializer();

        String data = gson.toJson(checkinObject);
        ApiRequest<ActivityFeedItem> request = new ApiRequestBuilder<ActivityFeedItem>()
                .setUrl(url)
                .setMethod(Request.Method.POST)
                .setBody(data)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createActivityFeedItemParser())
                .build();

        request.execute();

    }

    @Override
    public void getPhotoFeedImages(int page, NetworkRequestCallBack<List<PhotoFeed>> networkRequestCallBack) {
        String url = createApiV2Url(PHOTO_FEED_IMAGES);

        // add count and page parameters
        url = appendCountAndPage(url, NUMBER_OF_IMAGES_FOR_PHOTO_FEED, page);

        ApiRequest<List<PhotoFeed>> apiRequest = new ApiRequestBuilder<List<PhotoFeed>>()
                .setUrl(url)
                .setParser(createPhotoFeedParser())
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setMethod(Request.Method.GET)
                .build();

        apiRequest.execute();
    }

    /**
     * Adds the paging query with a fixed count of 20. For example, url "U" with a null date gives
     * "U&count=20", and with a date gives "U&count=20&modifiedBefore=" followed by the text from
     * ISO8601.fromDate. It joins with '&', so the incoming URL must already hold a query part.
     * Locale.US keeps %d in ASCII digits whatever the device locale is.
     */
    private String appendCountAndModifiedBefore(String url, Date modifiedBefore) {
        if (null != modifiedBefore)
            return String.format(Locale.US, "%s&count=%d&modifiedBefore=%s", url, 20, ISO8601.fromDate(modifiedBefore));
        else
            return String.format(Locale.US, "%s&count=%d", url, 20);
    }
}
