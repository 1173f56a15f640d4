/*
 * Fetches chat rooms, message counts, messages and blocked users through ChannelService and queues
 * the results for storage in the local database via CacheManager. The constructor must run first,
 * because it fills the two injected fields from the application object graph. Each fetch wraps the
 * caller's ResultReceiver in an EventDataNetworkRequestCallBack, whose cacheResult hook queues a
 * ListCacheCallable with the matching DAO. getMessageCount decides whether to call fetchMessages
 * at all, based on the last message index saved for the room.
 */
package me.welretor.api.model.v2.services.channels;

import android.os.ResultReceiver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.CacheManager;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.cache.service.ListCacheCallable;
import me.welretor.db.dao.ChannelBlockedUserDAO;
import me.welretor.db.dao.MessageDAO;
import me.welretor.db.dao.RoomDAO;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class ChannelFetcher {

    @Inject ChannelService mChannelService;
    @Inject CacheManager   cacheManager;

    /**
     * Injecting here gives every fetch method its mChannelService and cacheManager; the inject
     * adapter sets both fields from their bindings.
     */
    public ChannelFetcher() {
        WelreTorApplication.getInstance().getObjectGraph().inject(this);
    }

    public void fetchRoom(final ResultReceiver receiver) {
        mChannelService.getRooms(new EventDataNetworkRequestCallBack<List<Room>>(receiver) {
            List<Room> rooms = new ArrayList<Room>();
            @Override protected void cacheResult(ApiResponse<List<Room>> apiResponse) {
                if (apiResponse.isSuccess()) {
                    rooms.addAll(apiResponse.getValue());
                }
                // The room list from the response is queued for storage through RoomDAO, with this
                // callback passed alongside the task.
                cacheManager.addTask(new ListCacheCallable<Room>(new RoomDAO(),
                        apiResponse.getValue()), this);
            }
        });
    }

    /**
     * Compares the server's message total for the room with the last index stored by
     * ChannelStateManager. For example, Messages 42 and alreadyReceived 40 call fetchMessages from
     * index 41. With alreadyReceived 42, a failed call or a missing "Messages" field, it logs and
     * sends STATUS_FINISHED with null data, so the receiver still gets an end signal.
     */
    public void getMessageCount(final int roomId, final ResultReceiver receiver) {
        mChannelService.getMessageCount(roomId, new NetworkRequestCallBack<JsonObject>() {
            @Override protected void handleResponse(ApiResponse<JsonObject> jsonObjectApiResponse) {
                if (jsonObjectApiResponse.isSuccess()) {
                    JsonObject countObject = jsonObjectApiResponse.getValue();
                    if (countObject != null && countObject.get("Messages") != null) {
                        int messageTotal = countObject.get("Messages").getAsInt();
                        int alreadyReceived = ChannelStateManager
                                .getLastReceivedMessageForRoomId(WelreTorApplication.getInstance(),
                                        Integer.toString(roomId));
                        if (alreadyReceived < messageTotal) {
                            fetchMessages(receiver, roomId, alreadyReceived + 1);
                            // Returning here skips the FINISHED send below; the receiver is handed
                            // on to fetchMessages instead.
                            return;
                        }
                    }
                }
                DDLog.d(LogUtils.getTag(ChannelFetcher.class),"Not updating message now");
                receiver.send(EventDataNetworkRequestCallBack.STATUS_FINISHED,null);
            }
        });
    }

    public void fetchMessages(ResultReceiver receiver, final int roomId, int beginIndex) {
        mChannelService.getMessages(roomId, beginIndex, new EventDataNetworkRequestCallBack<List<Message>>(receiver) {

            @Override protected void cacheResult(ApiResponse<List<Message>> response) {
                List<Message> messageList = response.getValue();
                // Each message is stamped with roomId before caching, so the stored rows carry the
                // room they were requested for.
                for (Message message : messageList) {
                    message.setRoom_id(roomId);
                }
                cacheManager.addTask(new ListCacheCallable<Message>(new MessageDAO(), messageList), this);
            }
        });
    }

    public void fetchBlockedUsers(ResultReceiver receiver, final String userId) {
        mChannelService.getBlockedUsers(userId, new EventDataNetworkRequestCallBack<List<ChannelBlockedUser>>(receiver) {

            @Override protected void cacheResult(ApiResponse<List<ChannelBlockedUser>> response) {
                // Blocked users for userId are queued for storage through ChannelBlockedUserDAO as
                // received, with no per-item change.
                cacheManager.addTask(new ListCacheCallable<ChannelBlockedUser>(new ChannelBlockedUserDAO(), response.getValue()), this);
            }
        });
    }


}
