/*
 * Builds and sends the meeting calls: attendee availability, listing or fetching meetings,
 * responding to or cancelling a request, and creating a meeting. Each public method resolves a
 * relative path with createExhibitorApiUrl and adds any query parameters with Uri.Builder. It then
 * hands the URL, an optional JSON body, the GLOBAL_USER_PASSWORD_TOKEN signing method, the
 * caller's callback and a typed parser to ApiRequestBuilder, and calls execute. Results reach the
 * caller only through the callback; no method returns them. Request bodies come from the private
 * JSON builders, and the parser factories give Gson the full generic ApiResponse type through a
 * TypeToken.
 */
package me.welretor.api.model.v2.services;

import android.net.Uri;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class helps make the meeting Api calls at the highest levels. The steps of Building the url and making the web
 * call are orchestrated in this class.
 * <p/>
 * Each set of Apis has Path which is added to the base Api. The Query parameter is added to that.
 * <p/>
 */
public class RequestMeetingService extends BaseService {
    //URL Paths
    public static final String BASE_AVAILABILITY_URL = "attendees/availability";
    /**
     * The same "meetings" path serves both getAllMeetings and createMeeting; only the method code,
     * body and parser differ between the two calls.
     */
    public static final String BASE_MEETINGS_URL = "meetings";
    public static final String SINGLE_MEETING_GET_URL = "meeting";
    public static final String MEETINGS_RESPOND_URL = "meetings/respond";
    public static final String MEETINGS_CANCEL_URL = "meetings/cancel";

    //Query parameter names
    public static final String EXHIBITOR_USER_ID_QUERY_PARAM = "userid";
    /**
     * The duration is appended exactly as the caller passes it, so its unit and format are set by
     * the caller, not checked here.
     */
    public static final String EXHIBITOR_SLOT_DURATION_QUERY_PARAM = "slotduration";
    public static final String MEETING_ID = "meetingid";
    public static final String MEETING_IS_ACCEPT = "isaccept";

    //JSON keys
    public static final String MEMBER_IDS = "MemberIDs";
    /**
     * Key of the nested object that holds START_TIME and END_TIME in the create-meeting body.
     */
    public static final String TIME = "Time";
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";
    public static final String LOCATION = "Location";
    public static final String DESCRIPTION = "Description";
    /**
     * Keys of the cancel body; JSON_KEY_MEETING_ID repeats the id that is also sent in the query
     * string.
     */
    public static final String JSON_KEY_CANCEL_REASON = "CancelReason";
    public static final String JSON_KEY_EXHIBITOR_ITEM_ID = "ExhibitorItemID";
    public static final String JSON_KEY_IS_EVENT_ORGANIZER = "IsEventOrganizer";
    public static final String JSON_KEY_MEETING_ID = "MeetingID";
    public static final String JSON_KEY_TARGETED_OFFER_ID = "OfferID";

    //Time Zone
    public static final String TIME_ZONE = "GMT";

    /**
     * Sends userId and duration as query parameters to the availability path and delivers the
     * parsed MeetingRequestResponse to the callback. If parsing fails with a Gson error, the
     * parser logs it and yields null.
     */
    public void getMeetingAvailability(String userId,
                                       String duration,
                                       NetworkRequestCallBack<MeetingRequestResponse> networkRequestCallBack) {
        // Uri.Builder encodes each appended value, so ids holding spaces or '&' cannot break the
        // query string.
        Uri.Builder uriBuilder = Uri.parse(createExhibitorApiUrl(BASE_AVAILABILITY_URL)).buildUpon();
        uriBuilder.appendQueryParameter(EXHIBITOR_USER_ID_QUERY_PARAM, userId);
        uriBuilder.appendQueryParameter(EXHIBITOR_SLOT_DURATION_QUERY_PARAM, duration);
        String availabiltyUrl = uriBuilder.build().toString();
        ApiRequest<MeetingRequestResponse> apiRequest = new ApiRequestBuilder<MeetingRequestResponse>().setMethod(0)
                                                                                                       .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                                                                                                       .setNetworkRequestCallBack(networkRequestCallBack)
                                                                                                       .setUrl(availabiltyUrl)
                                                                                                       .setParser(createAvailabilityListParser())
                                                                                                       .build();
        apiRequest.execute();
    }

    /**
     * Fetches every meeting from the bare meetings path with no query parameters; the response is
     * read as a list of MeetingModel.
     */
    public void getAllMeetings(NetworkRequestCallBack<MeetingModel> networkRequestCallBack) {
        Uri.Builder uriBuilder = Uri.parse(createExhibitorApiUrl(BASE_MEETINGS_URL)).buildUpon();
        String meetingsUrl = uriBuilder.build().toString();
        ApiRequest<MeetingModel> apiRequest = new ApiRequestBuilder<MeetingModel>().setMethod(0)
                                                                                   .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                                                                                   .setNetworkRequestCallBack(networkRequestCallBack)
                                                                                   .setUrl(meetingsUrl)
                                                                                   .setParser(createMeetingListParser())
                                                                                   .build();
        apiRequest.execute();
    }

    /**
     * Reads one meeting by id from the singular "meeting" path, with the id sent as the meetingid
     * query parameter.
     */
    public void getMeeting(String meetingId,
                           NetworkRequestCallBack<MeetingModel> networkRequestCallBack) {
        Uri.Builder uriBuilder = Uri.parse(createExhibitorApiUrl(SINGLE_MEETING_GET_URL)).buildUpon();
        uriBuilder.appendQueryParameter(MEETING_ID, meetingId);
        String meetingsUrl = uriBuilder.build().toString();
        ApiRequest<MeetingModel> apiRequest = new ApiRequestBuilder<MeetingModel>().setMethod(0)
                                                                                   .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                                                                                   .setNetworkRequestCallBack(networkRequestCallBack)
                                                                                   .setUrl(meetingsUrl)
                                                                                   .setParser(createMeetingParser())
                                                                                   .build();
        apiRequest.execute();
    }

    /**
     * Answers a meeting request with both values in the query string and no body. String.valueOf
     * turns the flag into "true" or "false".
     */
    public void acceptOrDeclineMeetingRequest(String meetingId,
                                              boolean isAccept,
                                              NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        Uri.Builder uriBuilder = Uri.parse(createExhibitorApiUrl(MEETINGS_RESPOND_URL)).buildUpon();
        uriBuilder.appendQueryParameter(MEETING_ID, meetingId);
        uriBuilder.appendQueryParameter(MEETING_IS_ACCEPT, String.valueOf(isAccept));
        String meetingsUrl = uriBuilder.build().toString();
        // Uses method code 1, the same code as the cancel and create calls, while the read calls
        // above use 0.
        ApiRequest<Boolean> apiRequest = new ApiRequestBuilder<Boolean>().setMethod(1)
                                                                         .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                                                                         .setNetworkRequestCallBack(networkRequestCallBack)
                                                                         .setUrl(meetingsUrl)
                                                                         .setParser(createBooleanParser())
                                                                         .build();
        apiRequest.execute();
    }

    /**
     * Cancels a meeting. The id goes in the query string and again in the JSON body, with the
     * reason and the organizer flag.
     */
    public void cancelMeetingRequest(String meetingId,
                                     String cancelReason,
                                     boolean isEventOrganizer,
                                     NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        Uri.Builder uriBuilder = Uri.parse(createExhibitorApiUrl(MEETINGS_CANCEL_URL)).buildUpon();
        uriBuilder.appendQueryParameter(MEETING_ID, meetingId);
        // If building the JSON fails, createCancelMeetingBody logs the error and returns null, and
        // that null is passed to setBody unchanged.
        String body = createCancelMeetingBody(meetingId,
                                              cancelReason,
                                              isEventOrganizer);
        String meetingsUrl = uriBuilder.build().toString();
        ApiRequest<Boolean> apiRequest = new ApiRequestBuilder<Boolean>().setMethod(1)
                                                                         .setBody(body)
                                                                         .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                                                                         .setNetworkRequestCallBack(networkRequestCallBack)
                                                                         .setUrl(meetingsUrl)
                                                                         .setParser(createBooleanParser())
                                                                         .build();
        apiRequest.execute();
    }

    /**
     * Creates a meeting from meetingReq by posting the body from createMeetingJson to the meetings
     * path. A null meetingReq, or a JSON error, leaves the body null.
     */
    public void createMeeting(Meeting meetingReq,
                              NetworkRequestCallBack<CreateMeetingResponse> networkRequestCallBack) {
        Uri.Builder uriBuilder = Uri.parse(createExhibitorApiUrl(BASE_MEETINGS_URL)).buildUpon();
        String meetingsUrl = uriBuilder.build().toString();
        String body = createMeetingJson(meetingReq);
        ApiRequest<CreateMeetingResponse> apiRequest = new ApiRequestBuilder<CreateMeetingResponse>().setMethod(1)
                                                                                                     .setBody(body)
                                                                                                     .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                                                                                                     .setNetworkRequestCallBack(networkRequestCallBack)
                                                                                                     .setUrl(meetingsUrl)
                                                                                                     .setParser(createCreateMeetingParser())
                                                                                                     .build();
        apiRequest.execute();
    }

    /**
     * Overrides the base parser so the response is read as an ApiResponse wrapping a single
     * Boolean. Both the respond and cancel calls use it.
     */
    @Override
    protected BaseJsonParser<Boolean> createBooleanParser() {
        return new BaseJsonParser<Boolean>() {
            @Override
            public ApiResponse<Boolean> parse(InputStream response) throws ResponseException {
                // The anonymous TypeToken subclass keeps the generic argument, which erasure would
                // otherwise lose, so Gson can build the nested type.
                Type listType = new TypeToken<ApiResponse<Boolean>>() {}.getType();
                return parseJSONv2(response,
                                   listType);
            }
        };
    }

    /**
     * Unlike the list and Boolean parsers, this one catches Gson's IO and syntax errors, logs them
     * and returns null instead of a response. A ResponseException from parseJSONv2 still
     * propagates.
     */
    protected BaseJsonParser<MeetingRequestResponse> createAvailabilityListParser() {
        return new BaseJsonParser<MeetingRequestResponse>() {
            @Override
            public ApiResponse<MeetingRequestResponse> parse(InputStream response) throws ResponseException {
                try {
                    Type availabilityListType = new TypeToken<ApiResponse<MeetingRequestResponse>>() {}.getType();
                    return parseJSONv2(response,
                                       availabilityListType);
                }
                catch (JsonIOException e) {
                    DDLog.e("Problems parsing Meeting Request",
                            e);
                }
                catch (JsonSyntaxException e) {
                    DDLog.e("Problems parsing Meeting Request",
                            e);
                }
                return null;
            }
        };
    }

    /**
     * Reads the body as a list of MeetingModel; Gson errors are not caught here and propagate to
     * the caller of parse.
     */
    protected BaseJsonParser<List<MeetingModel>> createMeetingListParser() {
        return new BaseJsonParser<List<MeetingModel>>() {
            @Override
            public ApiResponse<List<MeetingModel>> parse(InputStream response) throws ResponseException {
                Type meetingListType = new TypeToken<ApiResponse<List<MeetingModel>>>() {}.getType();
                return parseJSONv2(response,
                                   meetingListType);
            }
        };
    }

    /**
     * Same catch-log-return-null handling as the availability parser, but for a single
     * MeetingModel.
     */
    protected BaseJsonParser<MeetingModel> createMeetingParser() {
        return new BaseJsonParser<MeetingModel>() {
            @Override
            public ApiResponse<MeetingModel> parse(InputStream response) throws ResponseException {
                try {
                    Type meetingType = new TypeToken< ApiResponse<MeetingModel>>() {}.getType();
                    return parseJSONv2(response,
                                    meetingType);
                }
                catch (JsonIOException e) {
                    DDLog.e("Problems parsing GET Meeting Request",
                            e);
                }
                catch (JsonSyntaxException e) {
                    DDLog.e("Problems parsing GET Meeting Request",
                            e);
                }
                return null;
            }
        };
    }

    /**
     * Returns the create-meeting body as a JSON string, or null when meetingReq is null or a
     * JSONException occurs. Both failure cases are only logged.
     */
    private String createMeetingJson(Meeting meetingReq) {
        String jsonStringReturned = null;
        if (meetingReq == null) {
            DDLog.e("Meeting object is found to be NULL. Problems creating Meeting JSON");

        } else {
            JSONObject requestJSONObject = new JSONObject();
            try {
                JSONArray memberArray = new JSONArray();
                // Only the requestee's user id goes into MemberIDs, as a one-element array of
                // numbers.
                memberArray.put(Long.valueOf(meetingReq.getMeetingRequestee().getUserId()));
                requestJSONObject.put(MEMBER_IDS,
                                      memberArray);
                JSONObject timeJSON = new JSONObject();
                // ExhibitorItemID is sent only for exhibitor meetings. An id that will not parse
                // as an int is logged and sent as 0, so the key is still present.
                if(meetingReq.isExhibitor()) {
                    int exhibitorItemId = 0;
                    try {
                        exhibitorItemId = Integer.parseInt(meetingReq.getExhibitorItemID());
                    } catch (NumberFormatException ex) {
                        DDLog.e(ex.getLocalizedMessage());
                    }
                    requestJSONObject.put(JSON_KEY_EXHIBITOR_ITEM_ID,
                            exhibitorItemId);
                }

                String targetedOfferId = meetingReq.getTargetedOfferID();
                // OfferID is left out entirely when the id is null or "", rather than sent empty.
                if (StringUtils.isNotEmpty(targetedOfferId)) {
                    requestJSONObject.put(JSON_KEY_TARGETED_OFFER_ID, targetedOfferId);
                }

                // Both Calendars start in the device's default zone, so the hour and minute copied
                // below are local clock values. Seconds and milliseconds of the day value are
                // kept, since only the hour and minute are overwritten.
                Calendar cal = Calendar.getInstance();
                cal.setTime(meetingReq.getDay());

                Calendar time = Calendar.getInstance();
                time.setTime(meetingReq.getTime());

                // Combine the meeting day with the chosen time of day
                cal.set(Calendar.HOUR_OF_DAY,
                        time.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE,
                        time.get(Calendar.MINUTE));

                // End time is the combined start plus getMinutes(). Calendar.add carries across
                // midnight: a 23:30 start with 45 minutes gives 00:15 on the next day.
                Calendar endTime = Calendar.getInstance();
                endTime.setTime(cal.getTime());
                endTime.add(Calendar.MINUTE,
                            meetingReq.getMinutes());

                // Both instants are formatted with the GMT zone name handed to DateUtils. A local
                // 14:30 start in a UTC+2 zone is the same instant as 12:30 GMT.
                timeJSON.put(START_TIME,
                             DateUtils.getDateString(DateUtils.DATE_FORMAT.UTC_DATE_FORMAT,
                                                     cal.getTime(),
                                                     TIME_ZONE));
                timeJSON.put(END_TIME,
                             DateUtils.getDateString(DateUtils.DATE_FORMAT.UTC_DATE_FORMAT,
                                                     endTime.getTime(),
                                                     TIME_ZONE));

                requestJSONObject.put(TIME,
                                      timeJSON);
                // JSONObject.put with a null value removes the key, so a missing location or
                // reason is simply absent from the body.
                requestJSONObject.put(LOCATION,
                                      meetingReq.getLocation());
                requestJSONObject.put(DESCRIPTION,
                                      meetingReq.getReason());
                jsonStringReturned = requestJSONObject.toString();
            }
            catch (JSONException e) {
                DDLog.e("Problems creating Meeting JSON",
                        e);
            }
        }

        return jsonStringReturned;
    }

    /**
     * Builds the cancel body from the three values, or returns null after logging if JSONObject
     * rejects a put.
     */
    private String createCancelMeetingBody(String meetingId,
                                           String cancelReason,
                                           boolean isEventOrganizer) {
        String jsonStringReturned = null;
        JSONObject cancelJsonObject = new JSONObject();
        try {
            cancelJsonObject.put(JSON_KEY_MEETING_ID,
                                 meetingId);
            cancelJsonObject.put(JSON_KEY_CANCEL_REASON,
                                 cancelReason);
            cancelJsonObject.put(JSON_KEY_IS_EVENT_ORGANIZER,
                                 isEventOrganizer);
            jsonStringReturned = cancelJsonObject.toString();
        }
        catch (JSONException e) {
            DDLog.e("Problems creating Cancel Meeting JSON",
                    e);
        }
        return jsonStringReturned;
    }


    /**
     * Parses the create response into CreateMeetingResponse, logging Gson IO and syntax errors and
     * returning null for them, like the availability parser.
     */
    protected BaseJsonParser<CreateMeetingResponse> createCreateMeetingParser() {
        return new BaseJsonParser<CreateMeetingResponse>() {
            @Override
            public ApiResponse<CreateMeetingResponse> parse(InputStream response) throws ResponseException {
                try {
                    Type availabilityListType = new TypeToken<ApiResponse<CreateMeetingResponse>>() {}.getType();
                    return parseJSONv2(response,
                                    availabilityListType);
                }
                catch (JsonIOException e) {
                    DDLog.e("Problems parsing Meeting Request",
                            e);
                }
                catch (JsonSyntaxException e) {
                    DDLog.e("Problems parsing Meeting Request",
                            e);
                }
                return null;
            }
        };
    }

}
