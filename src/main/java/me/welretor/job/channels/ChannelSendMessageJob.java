/*
 * Posts one chat message to its room and keeps the local copy in step. onAdded writes the message
 * with its temporary index and notifies message and room observers, so the chat shows it before it
 * is sent. onRun serializes the message with createMessageJson and sends it. On success the
 * server's "Index" replaces the temporary one through takeServerIndex. On a server error the
 * message is logged, and a missing room or a forbidden interaction also posts an event.
 */
package me.welretor.job.channels;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.events.ChannelEvents;
import me.welretor.job.Priority;
import me.welretor.model.ErrorCode;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Sends a chat message: it is stored in the local chat at once, then posted to the room when the network
 * allows. A room that is gone or closed to the user is reported with {@link ChannelEvents.DisabledRoomEvent}.
 */
public class ChannelSendMessageJob extends Job {

    private static final String TAG = LogUtils.getTag(ChannelSendMessageJob.class);
    /**
     * Compared with the ResponseException error code, alongside ErrorCode.INTERACTION_NOT_ALLOWED,
     * to detect a room that no longer takes messages.
     */
    private static final int ROOM_NOT_FOUND = 404;

    @Inject
    transient ChannelService mChannelService;

    private Message mMessage;

    public ChannelSendMessageJob(Message message) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("channel_message_action"));
        mMessage = message;
    }

    @Override
    public void onAdded() {
        // A failed local insert is only logged, and the job still stays queued and is sent.
        try {
            WelreTorApplication.getInstance().getContentResolver()
                    .applyBatch(BaseDatabaseTable.CONTENT_AUTHORITY, mMessage.getContentProviderOperation());
            WelreTorApplication.getInstance().getContentResolver().notifyChange(MessageTable.CONTENT_URI_CHANNEL, null);
            WelreTorApplication.getInstance().getContentResolver().notifyChange(RoomTable.CONTENT_URI, null);
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onRun() throws Throwable {
        // The service field is transient and not kept across persistence, so it is injected at
        // each run before use.
        WelreTorApplication.getInstance().inject(this);
        mChannelService.sendChatMessage(mMessage.getRoom_id(), createMessageJson(), new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> apiResponse) {
                DDLog.d(TAG, "Message sent to room " + mMessage.getRoom_id());
                JsonObject sent = apiResponse.getValue();
                // The index is applied only when the reply carries it; otherwise the local row
                // keeps its temporary index.
                if (sent != null && sent.has("Index")) {
                    takeServerIndex(sent.get("Index").getAsInt());
                }
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Message not sent: " + error.getMessage(), error);
                // Only these two codes produce DisabledRoomEvent; any other error is logged and
                // nothing more.
                if (error.getErrorCode() == ROOM_NOT_FOUND || error.getErrorCode() == ErrorCode.INTERACTION_NOT_ALLOWED) {
                    EventBus.getDefault().post(new ChannelEvents.DisabledRoomEvent());
                }
            }
        });
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throwable from onRun, such as a JSONException while building the body, is not retried.
        return false;
    }

    /** The message kept its temporary index until now: it takes the one the server gave it in the room. */
    private void takeServerIndex(int index) {
        String roomId = String.valueOf(mMessage.getRoom_id());
        String tempIndex = String.valueOf(mMessage.getIndex());
        ContentValues values = new ContentValues();
        values.put(MessageTable.MessageColumns.INDEX, index);
        // Matches the row by room and temporary index, in both the URI and the selection. For
        // example, room 12 with temporary index 7 and server index 42 turns row (12, 7) into (12,
        // 42).
        WelreTorApplication.getInstance().getContentResolver().update(
                MessageTable.buildMessageForRoomIdAndIndexUri(roomId, mMessage.getIndex()), values,
                MessageTable.MessageColumns.ROOM_ID + " = ? AND " + MessageTable.MessageColumns.INDEX + " = ?",
                new String[] {roomId, tempIndex});
        // Notifies the general message URI, whereas onAdded notified the channel message URI.
        WelreTorApplication.getInstance().getContentResolver().notifyChange(MessageTable.CONTENT_URI, null);
    }

    /** {"message":{"type":"text","text":"...","ts":seconds,"from":"userId"}} */
    private JSONObject createMessageJson() throws JSONException {
        JSONObject message = new JSONObject();
        // A null type becomes "text". Any other type is lower-cased with Locale.US so the value
        // does not depend on the device locale, for instance no dotless i under a Turkish locale.
        message.put("type", mMessage.getType() == null ? "text" : mMessage.getType().toLowerCase(Locale.US));
        message.put("text", mMessage.getData() == null ? "" : mMessage.getData().getBody());
        // Seconds, not milliseconds: a created time of 90,500 ms gives 90. Without a created time,
        // the current time is used.
        message.put("ts", (mMessage.getCreated() == null ? System.currentTimeMillis() : mMessage.getCreated().getTime()) / 1000);
        message.put("from", mMessage.getUserId());
        JSONObject body = new JSONObject();
        body.put("message", message);
        return body;
    }
}
