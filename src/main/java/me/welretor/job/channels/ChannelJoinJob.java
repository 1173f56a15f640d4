/*
 * Sends a join or leave request for a topic channel and reports the result on the default
 * EventBus. The caller passes the member count it currently shows. On success the job adds or
 * removes one member and asks ChannelFetcher to reload the rooms. Any failure, including no
 * network, posts the count unchanged with a false flag.
 */
package me.welretor.job.channels;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.model.v2.services.channels.ChannelFetcher;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ChannelEvents;
import me.welretor.job.Priority;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Joins or leaves a topic channel, then refreshes the cached rooms and tells the screens
 * ({@link ChannelEvents.TopicChannelJoinEvent} with the new member count).
 */
public class ChannelJoinJob extends Job {

    private static final String TAG = LogUtils.getTag(ChannelJoinJob.class);

    /**
     * Transient, so it is not persisted with the job; onRun injects it before the request is made.
     */
    @Inject
    transient ChannelService mChannelService;

    private int mChannelId;
    private boolean mJoin;
    private int mMemberCount;

    public ChannelJoinJob(int channelId, boolean join, int memberCount) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("channel_join_action"));
        mChannelId = channelId;
        mJoin = join;
        mMemberCount = memberCount;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        WelreTorApplication.getInstance().inject(this);
        NetworkRequestCallBack<Void> callBack = new NetworkRequestCallBack<Void>() {
            @Override
            protected void handleResponse(ApiResponse<Void> apiResponse) {
                // The count is adjusted locally instead of being read back from the server:
                // joining at 5 gives 6, and leaving at 0 gives max(0, -1) = 0, so it never goes
                // negative.
                int memberCount = Math.max(0, mMemberCount + (mJoin ? 1 : -1));
                new ChannelFetcher().fetchRoom(null);
                EventBus.getDefault().post(new ChannelEvents.TopicChannelJoinEvent(true, memberCount));
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Channel " + mChannelId + " join/leave failed: " + error.getMessage(), error);
                EventBus.getDefault().post(new ChannelEvents.TopicChannelJoinEvent(false, mMemberCount));
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                // Without a network the screens get the same failure event as on a server error,
                // with the original count.
                handleServerError(error);
            }
        };
        if (mJoin) {
            mChannelService.joinRoom(mChannelId, callBack);
        } else {
            mChannelService.leaveRoom(mChannelId, callBack);
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throwable from onRun drops the job without posting any event.
        return false;
    }
}
