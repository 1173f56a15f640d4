/*
 * Wraps the chat and channel REST calls: each public method builds a URL, attaches a response
 * parser and a callback, then runs the request, with the result going to the caller's
 * NetworkRequestCallBack. Chat calls build their URL with createChatUrl plus appendApiEnvelope,
 * send the header map from getAuthHeader and parse with parseJSONChat. The block-user calls build
 * their URL with createApiV2Url, set no headers here and parse with parseJSONv2 or the boolean
 * parser. One lazily created instance, returned by getInstance, holds the ServiceInfo that every
 * call shares.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

import org.json.JSONObject;

/**
 * Methods for interacting with the chat service
 */
public class ChannelService extends BaseService {


    /**
     * The %s slots are filled in argument order by the inherited URL helpers. The count and send
     * patterns are identical, so only the HTTP method (GET or POST) separates reading a room's
     * count from posting to it.
     */
    protected static final String GET_SESSION_CHANNEL_URL = "sessions/%s/%s/";
    protected static final String CHANNEL_JOIN_URL = "rooms/%s/join";
    protected static final String CHANNEL_LEAVE_URL = "rooms/%s/leave";
    protected static final String CHAT_MESSAGE_COUNT_URL = "chat/%s/";
    protected static final String CHAT_SEND_MESSAGE_URL = "chat/%s/";
    protected static final String GET_CHAT_MESSAGE_START_INDEX_URL = "chat/%s/%s/";
    protected static final String GET_CHAT_MESSAGE_RANGE_URL = "chat/%s/%s/%s/";
    protected static final String CHAT_BASE_URL = "chat/";
    protected static final String BLOCKED_URL = "users/%s/channelblocked";
    protected static final String DELETE_BLOCK_URL = "users/%s/deleteblocked";
    protected static final String ROOMS_BASE_URL = "rooms/";
    protected static final String USERS_BASE_URL = "users/";
    protected static final String ROOMS_JOIN_URL = "join";
    protected static final String ROOMS_LEAVE_URL = "leave";
    protected static final String SESSION_CHANNEL_BASE_URL = "sessions/";
    /**
     * These header names carry the current user id and the event id on every chat request; see
     * getAuthHeader.
     */
    protected static final String X_CHAT_CHANNEL = "X-CHAT-CHANNEL";
    protected static final String X_APPLICATION_ID = "X-DD-APPLICATION-ID";


    /**
     * Created by the first getInstance call and reused after that.
     */
    private static ChannelService mInstance = null;

    /**
     * Private so that instances come only from getInstance, which also stores the ServiceInfo.
     */
    private ChannelService() {

    }

    /**
     * Only the first call's serviceInfo is stored; later calls return the existing instance and
     * ignore their argument.
     */
    public static ChannelService getInstance(ServiceInfo serviceInfo) {
        if (mInstance == null) {
            mInstance = new ChannelService();
            mInstance.setServiceInfo(serviceInfo);
        }
        return mInstance;
    }


    /**
     * rest
     * Gets the rooms of a user
     */
    public void getRooms(NetworkRequestCallBack<List<Room>> responseListener) {
        // The URL pattern is the bare rooms path with no id, so the same address serves listing
        // here and creation in createRoom, told apart by GET or POST.
        String url = createChatUrl(ROOMS_BASE_URL);
        url = appendApiEnvelope(url);
        final ApiRequest<List<Room>> channelGet = new ApiRequestBuilder<List<Room>>()
                .setMethod(0) // GET
                .setUrl(url)
                .setHeaders(getAuthHeader())
                .setNetworkRequestCallBack(responseListener)
                .setParser(createRoomParser())
                .build();
        channelGet.execute();
    }

    /**
     * rest
     * Gets the message count in a room
     */
    public void getMessageCount(int roomId, NetworkRequestCallBack<JsonObject> responseListener) {
        // The parsed body reaches the listener as a raw JsonObject, so the caller reads the count
        // field itself.
        String url = createChatUrl(CHAT_MESSAGE_COUNT_URL, roomId);
        url = appendApiEnvelope(url);
        final ApiRequest<JsonObject> channelGet = new ApiRequestBuilder<JsonObject>()
                .setMethod(0) // GET
                .setUrl(url)
                .setHeaders(getAuthHeader())
                .setNetworkRequestCallBack(responseListener)
                .setParser(createCount())
                .build();
        channelGet.execute();
    }

    /**
     * rest
     * Gets the messages in a room starting at a logical index
     *
     * @param roomId     the room id
     * @param startIndex the start index
     * @param responseListener rest callback
     */
    public void getMessages(int roomId, int startIndex, NetworkRequestCallBack<List<Message>> responseListener) {
        // With roomId 7 and startIndex 20, the pattern becomes chat/7/20/ before the inherited
        // helpers turn it into a full URL.
        String url = createChatUrl(GET_CHAT_MESSAGE_START_INDEX_URL, roomId, startIndex);
        url = appendApiEnvelope(url);
        final ApiRequest<List<Message>> channelGet = new ApiRequestBuilder<List<Message>>()
                .setMethod(0) // GET
                .setUrl(url)
                .setHeaders(getAuthHeader())
                .setNetworkRequestCallBack(responseListener)
                .setParser(createMessageParser())
                .build();
        channelGet.execute();
    }

    /**
     * rest
     * Gets the messages in a room between two logical indexes
     *
     * @param roomId     the room id
     * @param startIndex the start index
     * @param endIndex   the end index
     * @param responseListener rest callback
     */
    public void getMessages(int roomId, int startIndex, int endIndex, NetworkRequestCallBack<List<Message>> responseListener) {
        // With roomId 7, startIndex 0 and endIndex 49, the pattern becomes chat/7/0/49/; this is
        // the startIndex overload's path with one more segment.
        String url = createChatUrl(GET_CHAT_MESSAGE_RANGE_URL, roomId, startIndex, endIndex);
        url = appendApiEnvelope(url);
        final ApiRequest<List<Message>> channelGet = new ApiRequestBuilder<List<Message>>()
                .setMethod(0) // GET
                .setUrl(url)
                .setHeaders(getAuthHeader())
                .setNetworkRequestCallBack(responseListener)
                .setParser(createMessageParser())
                .build();
        channelGet.execute();
    }

    /**
     * rest
     * Sends a message to a room
     *
     * @param roomId          the room id
     * @param msg             json representation of a Message model object, similar to this
     *                        {"message":{"type":"text","text":"Hello World!","ts":1460036051,"from":"sampleUserDDID"}}
     * @param responseListener rest callback
     */
    public void sendChatMessage(int roomId, JSONObject msg, NetworkRequestCallBack<JsonObject> responseListener) {
        String url = createChatUrl(CHAT_SEND_MESSAGE_URL, roomId);
        url = appendApiEnvelope(url);
        // The org.json object is serialized once here and sent unchanged as the POST body; its
        // shape is not checked on this side.
        final String data = msg.toString();
        final ApiRequest<JsonObject> channelGet = new ApiRequestBuilder<JsonObject>()
                .setMethod(1) // POST
                .setUrl(url)
                .setHeaders(getAuthHeader())
                .setBody(data)
                .setNetworkRequestCallBack(responseListener)
                .setParser(createCount())
                .build();
        channelGet.execute();
    }


    /**
     * rest
     * Returns a channel for the given activity
     */
    public void fetchSessionChannel(String itemId, NetworkRequestCallBack<Room> responseListener) {
        // The event id is read from the current event config at call time, so with item "abc" the
        // path is sessions/<event id>/abc/.
        String url = createChatUrl(
                GET_SESSION_CHANNEL_URL,
                EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig().getId(),
                itemId);
        url = appendApiEnvelope(url);
        // Sent as a POST with no body; the room comes back through the session channel parser.
        final ApiRequest<Room> channelGet = new ApiRequestBuilder<Room>()
                .setMethod(1) // POST
                .setUrl(url)
                .setHeaders(getAuthHeader())
                .setNetworkRequestCallBack(responseListener)
                .setParser(createSessionChannelParser())
                .build();
        channelGet.execute();
    }


    /**
     * rest
     * Create a room
     *
     * @param members the JSON object with the members of the room
     */
    public void createRoom(JSONObject members, NetworkRequestCallBack<JsonObject> responseListener) {
        String url = createChatUrl(ROOMS_BASE_URL);
        url = appendApiEnvelope(url);
        // The members object becomes the POST body as is; the reply is parsed as a plain
        // JsonObject.
        final String data = members.toString();
        final ApiRequest<JsonObject> channelGet = new ApiRequestBuilder<JsonObject>()
                .setMethod(1) // POST
                .setUrl(url)
                .setHeaders(getAuthHeader())
                .setBody(data)
                .setNetworkRequestCallBack(responseListener)
                .setParser(createCount())
                .build();
        channelGet.execute();
    }

    /**
     * rest
     * Join a room
     *
     * @param roomId the room id
     */
    public void joinRoom(int roomId, NetworkRequestCallBack<Void> responseListener) {
        // Joining and leaving differ only in the path segment; each is a POST with no body.
        String url = createChatUrl(CHANNEL_JOIN_URL, roomId);
        url = appendApiEnvelope(url);
        final ApiRequest<Void> channelGet = new ApiRequestBuilder()
                .setMethod(1) // POST
                .setUrl(url)
                .setHeaders(getAuthHeader())
                .setNetworkRequestCallBack(responseListener)
                .setParser(createCount())
                .build();
        channelGet.execute();
    }

    /**
     * rest
     * Leave a room
     *
     * @param roomId the room id
     */
    public void leaveRoom(int roomId, NetworkRequestCallBack<Void> responseListener) {
        // Same request shape as joinRoom, sent to the leave path instead.
        String url = createChatUrl(CHANNEL_LEAVE_URL, roomId);
        url = appendApiEnvelope(url);
        final ApiRequest<Void> channelGet = new ApiRequestBuilder()
                .setMethod(1) // POST
                .setUrl(url)
                .setHeaders(getAuthHeader())
                .setNetworkRequestCallBack(responseListener)
                .setParser(createCount())
                .build();
        channelGet.execute();
    }

    /**
     * v2
     * Block a user from the current user's channel.
     *
     * @param userId  The id of the user to block
     * @param responseListener the respond listener
     */
    public void blockUser(String userId, NetworkRequestCallBack<Void> responseListener) {

        // The user id appears both in the path and in the serialized body, so both must stay the
        // same value.
        String url = createApiV2Url(BLOCKED_URL, userId);
        ChannelBlockedUser channelBlockedUser = new ChannelBlockedUser();
        channelBlockedUser.setId(userId);
        // The v2 Gson serializer is used here, not org.json, to match the parseJSONv2 side of the
        // v2 API.
        String data = getV2JsonSerializer().toJson(channelBlockedUser);
        // No header map is set, so the chat channel and application id headers are not sent on v2
        // calls.
        ApiRequest<Void> apiRequest = new ApiRequestBuilder()
                .setUrl(url)
                .setBody(data)
                .setMethod(1) // POST
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(responseListener)
                .build();
        apiRequest.execute();
    }

    /**
     * v2
     * Unblock a user from the current user's channel.
     *
     * @param userId  The id of the user to un block
     * @param responseListener the respond listener
     */
    public void unBlockUser(String userId, NetworkRequestCallBack<Void> responseListener) {

        // The id travels only in the path; the DELETE carries no body.
        String url = createApiV2Url(DELETE_BLOCK_URL, userId);
        ApiRequest<Void> apiRequest = new ApiRequestBuilder()
                .setUrl(url)
                .setMethod(3) // DELETE
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(responseListener)
                .build();
        apiRequest.execute();
    }

    /**
     * v2
     * get blocked users for the current user
     *
     * @param responseListener receives the list of users who are blocked
     */
    public void getBlockedUsers(String userId, NetworkRequestCallBack<List<ChannelBlockedUser>> responseListener) {

        // This is the same path that blockUser posts to; GET here returns the list instead of
        // adding to it.
        String url = createApiV2Url(BLOCKED_URL, userId);
        ApiRequest<List<ChannelBlockedUser>> apiRequest = new ApiRequestBuilder<List<ChannelBlockedUser>>()
                .setUrl(url)
                .setParser(createChannelBlockedUserParser())
                .setNetworkRequestCallBack(responseListener)
                .setMethod(0) // GET
                .build();
        apiRequest.execute();
    }

    /**
     * A new map is built on each call, with values read at call time, so a change of user or event
     * applies to the next request.
     */
    private HashMap<String, String> getAuthHeader() {

        HashMap<String, String> header = new HashMap<>();
        header.put(X_CHAT_CHANNEL, StateManager.getUserId(WelreTorApplication.getInstance()));
        header.put(X_APPLICATION_ID, EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig().getId());
        return header;

    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type, ApiResponse<List<Room>>, at
     * runtime so Gson can build the nested list; each call returns a new parser.
     */
    protected BaseJsonParser<List<Room>> createRoomParser() {
        return new BaseJsonParser<List<Room>>() {
            @Override
            public ApiResponse<List<Room>> parse(InputStream response) throws ResponseException {
                return parseJSONChat(response, new TypeToken<ApiResponse<List<Room>>>() {
                }.getType());
            }
        };
    }

    protected BaseJsonParser<Room> createSessionChannelParser() {
        return new BaseJsonParser<Room>() {
            @Override
            public ApiResponse<Room> parse(InputStream response) throws ResponseException {
                return parseJSONChat(response, new TypeToken<ApiResponse<Room>>() {
                }.getType());

            }
        };
    }

    protected BaseJsonParser<List<Message>> createMessageParser() {
        return new BaseJsonParser<List<Message>>() {
            @Override
            public ApiResponse<List<Message>> parse(InputStream response) throws ResponseException {
                return parseJSONChat(response, new TypeToken<ApiResponse<List<Message>>>() {
                }.getType());
            }
        };
    }

    /**
     * Shared by getMessageCount, sendChatMessage, createRoom, joinRoom and leaveRoom, so its
     * result is an untyped JsonObject.
     */
    protected BaseJsonParser<JsonObject> createCount() {
        return new BaseJsonParser<JsonObject>() {
            @Override
            public ApiResponse<JsonObject> parse(InputStream response) throws ResponseException {
                return parseJSONChat(response, new TypeToken<ApiResponse<JsonObject>>() {
                }.getType());
            }
        };
    }

    /**
     * Unlike the chat parsers, this one uses parseJSONv2, since blocked users come from the v2
     * URLs.
     */
    protected BaseJsonParser<List<ChannelBlockedUser>> createChannelBlockedUserParser() {
        return new BaseJsonParser<List<ChannelBlockedUser>>() {
            @Override
            public ApiResponse<List<ChannelBlockedUser>> parse(InputStream response) throws ResponseException {
                return parseJSONv2(response, new TypeToken<ApiResponse<List<ChannelBlockedUser>>>() {
                }.getType());
            }
        };
    }

}
