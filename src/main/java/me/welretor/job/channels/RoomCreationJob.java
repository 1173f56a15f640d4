/*
 * Asks the chat service to create a room from a prepared Room model. Once the server replies with
 * an id, the model is stored under that id and announced. createRoomJson builds the request from
 * the model's type, title and members, and getRoomId reads the reply. storeRoom turns the model
 * into content provider operations through RemoteContentHandler and applies them in one batch.
 * Each callback outcome posts one RoomCreationEvent carrying the sender: with the id and true on
 * success, or with null and false on failure.
 */
package me.welretor.job.channels;

import android.content.ContentProviderOperation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.events.ChannelEvents;
import me.welretor.job.Priority;
import me.welretor.model.User;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Creates a direct-message room with a user (the server answers with the existing room when there is one),
 * stores it locally and tells the screens with {@link ChannelEvents.RoomCreationEvent}.
 */
public class RoomCreationJob extends Job {

    private static final String TAG = LogUtils.getTag(RoomCreationJob.class);

    /**
     * Transient, so it is not persisted with the job; onRun injects it before calling createRoom.
     */
    @Inject
    transient ChannelService mChannelService;

    private Room mRoom;
    /**
     * Only passed through into each RoomCreationEvent; it is not sent to the server.
     */
    private User mSender;

    public RoomCreationJob(Room room, User sender) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("channel_room_action"));
        mRoom = room;
        mSender = sender;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        WelreTorApplication.getInstance().inject(this);
        mChannelService.createRoom(createRoomJson(), new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> apiResponse) {
                String roomId = getRoomId(apiResponse.getValue());
                // A reply without an id is routed to the failure path, so listeners get null and
                // false instead of a room with no id.
                if (roomId == null) {
                    handleServerError(new ResponseException("The server gave no room id"));
                    return;
                }
                // The id must be set before storeRoom, because storeRoom builds its rows from
                // mRoom.
                mRoom.setId(roomId);
                storeRoom();
                // Posted even if storeRoom failed, since storeRoom only logs its errors.
                EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(roomId, mSender, true));
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Room not created: " + error.getMessage(), error);
                EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(null, mSender, false));
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                // No network is reported exactly like a server error.
                handleServerError(error);
            }
        });
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throwable from onRun, such as a JSONException from createRoomJson, drops the job with
        // no event posted.
        return false;
    }

    /** {"type":"GROUP","title":"","members":["uid1","uid2"]} */
    private JSONObject createRoomJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", mRoom.getType());
        json.put("title", mRoom.getTitle());
        JSONArray members = new JSONArray();
        // A null member list is sent as an empty array rather than being left out.
        if (mRoom.getMembers() != null) {
            for (String member : mRoom.getMembers()) {
                members.put(member);
            }
        }
        json.put("members", members);
        return json;
    }

    private static String getRoomId(JsonObject value) {
        if (value == null) {
            return null;
        }
        // Prefers "RoomId" and falls back to "Id". For example, {"Id":55} gives "55", while
        // {"RoomId":null} gives null, because the fallback is not tried once "RoomId" is present.
        JsonElement id = value.has("RoomId") ? value.get("RoomId") : value.get("Id");
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    private void storeRoom() {
        try {
            // Copied into an ArrayList because applyBatch takes that type.
            ArrayList<ContentProviderOperation> batch = new ArrayList<>(
                    new RemoteContentHandler().parseRooms(Collections.singletonList(mRoom)));
            WelreTorApplication.getInstance().getContentResolver().applyBatch(BaseDatabaseTable.CONTENT_AUTHORITY, batch);
            WelreTorApplication.getInstance().getContentResolver().notifyChange(RoomTable.CONTENT_URI, null);
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }
}
