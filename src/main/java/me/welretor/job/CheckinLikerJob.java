/*
 * Toggles the current user's like on an activity feed item. The direction is fixed at construction
 * from whether the user context cache already holds the like. onAdded applies it to the cache and
 * feed item and posts SYNC_COMPLETE before any network call. onRun then sends the create or delete
 * request. On a server error, the opposite helper undoes the local change, so the cache and feed
 * item return to their prior state.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

public class CheckinLikerJob extends Job {

    private ActivityFeedItem mActivityFeedItem;
    private boolean isLikeAction;

    public CheckinLikerJob(ActivityFeedItem feedItem) {
        super(new Params(Priority.HIGH)
                .requireNetwork()
                .persist()
                .groupBy("like_action"));
        mActivityFeedItem = feedItem;
        // Computed once here, so the toggle direction stays the same however late the job runs.
        isLikeAction = !UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem);
    }

    @Override
    public void onAdded() {
        if(isLikeAction){
            addCurrentUserLike();
        }else{
            deleteCurrentUserLike();
        }
        // Posted right after the optimistic local change, so listeners hear of completion before
        // the server has answered.
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, this));
    }

    @Override
    public void onRun() throws Throwable {
        if(isLikeAction){
            ServerApi.createLike(mActivityFeedItem.getActivityId(), new NetworkRequestCallBack<LikeCheckIn>() {

                @Override
                protected void handleResponse(ApiResponse<LikeCheckIn> response) {

                }

                @Override
                protected void handleServerError(ResponseException syncException) {
                    super.handleServerError(syncException);
                    // Rolls back the optimistic like when the server rejects the create.
                    deleteCurrentUserLike();
                }

            });
        }else{
            ServerApi.deleteLike(mActivityFeedItem.getActivityId(), new NetworkRequestCallBack<Void>() {

                @Override
                protected void handleResponse(ApiResponse<Void> venueApiResponse) {
                }

                @Override
                public void handleServerError(ResponseException error) {
                    addCurrentUserLike();
                }
            });
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }


    private void addCurrentUserLike() {
        // Both the cache entry and the new LikeCheckIn are keyed by the feed item's mapping id.
        UserContextCacheImpl.getInstance().storeLike(mActivityFeedItem.getMappingId());
        LikeCheckIn likecheckin = new LikeCheckIn();
        likecheckin.setCheckInId(mActivityFeedItem.getMappingId());
        likecheckin.setUser(StateManager.getUser(WelreTorApplication.getInstance()));
        likecheckin.setUserId(StateManager.getUserId(WelreTorApplication.getInstance()));

        if(mActivityFeedItem.getLikes() == null) {
            List<LikeCheckIn> likeCheckinList = new ArrayList<LikeCheckIn>();
            mActivityFeedItem.setLikes(likeCheckinList);
        }

        // Appends without checking for an existing like by this user.
        mActivityFeedItem.getLikes().add(likecheckin);
        updateFeedData();
    }

    private void deleteCurrentUserLike() {
        UserContextCacheImpl.getInstance().deleteLike(mActivityFeedItem.getMappingId());
        List<LikeCheckIn> likes = mActivityFeedItem.getLikes();
        if(likes != null){
            for(int i = 0; i < likes.size(); i++) {
                LikeCheckIn like = likes.get(i);
                // Compares each like's user id with the current user id and removes only the first
                // match; the break ends the loop right after removal, so the scan never runs over
                // shifted indices.
                if (like.getUser().getId().equals(StateManager.getUserId(WelreTorApplication.getInstance()))) {
                    likes.remove(i);
                    break;
                }
            }
        }
        // The feed item is saved even when it has no likes list.
        updateFeedData();
    }

    private void updateFeedData() {
        new UpdateActivityFeedItemTask(WelreTorApplication.getInstance(), mActivityFeedItem).execute();
    }
}
