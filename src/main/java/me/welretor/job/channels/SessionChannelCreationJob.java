/*
 * Fetches the chat room for one session and stores it together with a row linking the room id to
 * the session id. onRun injects the service and calls fetchSessionChannel. A room in the reply is
 * written by storeRoom and announced in a SessionChannelEvent with true. A missing room, a server
 * error or no network posts the event with null and false. Jobs in "session_channel_action" run
 * one at a time.
 */
package me.welretor.job.channels;

import android.content.ContentProviderOperation;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.channels.SessionRoomMapping;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.SessionRoomMappingTable;
import me.welretor.events.ChannelEvents;
import me.welretor.job.Priority;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Gets (the server creates it on first use) the chat channel of a session, stores the room and its mapping to
 * the session, and tells the screens with {@link ChannelEvents.SessionChannelEvent}.
 */
public class SessionChannelCreationJob extends Job {

    private static final String TAG = LogUtils.getTag(SessionChannelCreationJob.class);

    /**
     * Transient, so it is not persisted with the job; onRun injects it before the request is made.
     */
    @Inject
    transient ChannelService mChannelService;

    /**
     * Sent to the server and written into the mapping row; it is the only request data the
     * persisted job holds.
     */
    private String mSessionId;

    public SessionChannelCreationJob(String sessionId) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("session_channel_action"));
        mSessionId = sessionId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        WelreTorApplication.getInstance().inject(this);
        mChannelService.fetchSessionChannel(mSessionId, new NetworkRequestCallBack<Room>() {
            @Override
            protected void handleResponse(ApiResponse<Room> apiResponse) {
                Room room = apiResponse.getValue();
                if (room == null) {
                    // An empty reply goes down the failure path, so a null room is never reported
                    // with true.
                    handleServerError(new ResponseException("The server gave no session channel"));
                    return;
                }
                storeRoom(room);
                // Posted after storeRoom even when its batch failed, since that failure is only
                // logged.
                EventBus.getDefault().post(new ChannelEvents.SessionChannelEvent(room, true));
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "No channel for session " + mSessionId + ": " + error.getMessage(), error);
                EventBus.getDefault().post(new ChannelEvents.SessionChannelEvent(null, false));
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                // No network gives the same failure event as a server error.
                handleServerError(error);
            }
        });
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throwable from onRun drops the job without posting any event.
        return false;
    }

    private void storeRoom(Room room) {
        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>(
                    new RemoteContentHandler().parseRooms(Collections.singletonList(room)));
            // Appended after the room operations so the room and its mapping are applied in one
            // applyBatch call.
            batch.addAll(new SessionRoomMapping(room.getId(), mSessionId).getContentProviderOperation());
            WelreTorApplication.getInstance().getContentResolver().applyBatch(BaseDatabaseTable.CONTENT_AUTHORITY, batch);
            WelreTorApplication.getInstance().getContentResolver().notifyChange(RoomTable.CONTENT_URI, null);
            // Both tables are notified, since the batch wrote to both.
            WelreTorApplication.getInstance().getContentResolver().notifyChange(SessionRoomMappingTable.CONTENT_URI, null);
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }
}
