/*
 * Follows or unfollows one user through a job that persists, needs the network and is queued in
 * the "follower_action" group. The direction is fixed in the constructor from the cache: if the
 * cache already shows the user as followed, the job unfollows, and otherwise it follows. onAdded
 * changes the cache at once, and every cache write starts a connections refresh when it completes.
 * onRun then makes the matching server call. On a server error, the callback reverses the cache
 * change, which starts another refresh.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.User;
import me.welretor.ui.ConnectionsUpdateProviderTask;

public class FollowerJob extends Job {

    private String mUserId;
    /**
     * True means follow. It is set once in the constructor, before onAdded changes the cache, so
     * it keeps the direction that was first requested.
     */
    private boolean isFollowAction;

    public FollowerJob(String userId) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("follower_action"));
        mUserId = userId;
        // This must read the cache before onAdded runs, because onAdded flips the cached follow
        // state this value is based on.
        isFollowAction = !UserContextCacheImpl.getInstance().isFollowing(mUserId);
    }

    @Override
    public void onAdded() {
        // The local change is made when the job is queued, before any network call, so the UI
        // shows the new state right away.
        if (isFollowAction) {
            addFollowing();
        } else {
            deleteFollowing();
        }
    }

    @Override
    public void onRun() throws Throwable {

        if (isFollowAction) {

            // The success handler is empty because onAdded has already stored the follow in the
            // cache.
            ServerApi.followUser(mUserId, new NetworkRequestCallBack<User>() {
                @Override
                protected void handleResponse(ApiResponse<User> response) {

                }

                @Override
                protected void handleServerError(ResponseException responseException) {
                    super.handleServerError(responseException);
                    // Undoes the cache entry that onAdded added optimistically.
                    deleteFollowing();
                }
            });
        } else {

            ServerApi.unFollowUser(mUserId, new NetworkRequestCallBack<User>() {
                @Override
                protected void handleResponse(ApiResponse<User> response) {

                }

                @Override
                protected void handleServerError(ResponseException responseException) {
                    super.handleServerError(responseException);
                    // Restores the cache entry that onAdded removed optimistically.
                    addFollowing();
                }
            });
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // An exception thrown from onRun ends the job without a retry. Only server errors that
        // reach the callbacks trigger the cache reversal.
        return false;
    }

    private void deleteFollowing() {

        UserContextCacheImpl.getInstance().deleteFollowing(mUserId, new UserContextCacheImpl.UserSyncCompleteCallback() {
            @Override
            public void onCompleted() {
                updateConnectionsData();
            }
        });
    }

    private void addFollowing() {
        UserContextCacheImpl.getInstance().storeFollowing(mUserId, new UserContextCacheImpl.UserSyncCompleteCallback() {
            @Override
            public void onCompleted() {
                updateConnectionsData();
            }
        });
    }

    private void updateConnectionsData() {
        // The task gets the job's original direction flag, including when the refresh follows a
        // rollback.
        ConnectionsUpdateProviderTask connectionsTask = new ConnectionsUpdateProviderTask(WelreTorApplication.getInstance(), isFollowAction);
        connectionsTask.execute(mUserId);
    }
}
