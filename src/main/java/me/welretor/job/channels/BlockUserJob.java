/*
 * Keeps the local block list in step with a block or unblock request sent to the chat service. The
 * change is written when the job is queued, in onAdded. onRun then injects the service and calls
 * blockUser or unBlockUser. A server error writes the opposite state back through the same
 * storeLocally method. Jobs in the "channel_block_action" group run one after another, so a quick
 * block followed by an unblock reach the server in the order they were queued.
 */
package me.welretor.job.channels;

import android.content.ContentProviderOperation;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.job.Priority;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Blocks a user from the current user's chats, or unblocks him: the local block list changes at once, the
 * server is told when the network allows, and the local change is undone if the server refuses it.
 */
public class BlockUserJob extends Job {

    private static final String TAG = LogUtils.getTag(BlockUserJob.class);

    /**
     * Transient, so it is not kept when the persisted job is stored; onRun injects it again before
     * each call.
     */
    @Inject
    transient ChannelService mChannelService;

    private ChannelBlockedUser mBlockedUser;
    private boolean mUnblock;

    public BlockUserJob(ChannelBlockedUser blockedUser, boolean unblock) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("channel_block_action"));
        mBlockedUser = blockedUser;
        mUnblock = unblock;
        // A block without a time is stamped once here, before the job is persisted, so every run
        // of this job sees the same time.
        if (mBlockedUser.getBlocking_time() == null) {
            mBlockedUser.setBlocking_time(new Date());
        }
    }

    @Override
    public void onAdded() {
        // Applies the requested state before any network call: a block writes the user's rows, an
        // unblock deletes them.
        storeLocally(!mUnblock);
    }

    @Override
    public void onRun() throws Throwable {
        WelreTorApplication.getInstance().inject(this);
        NetworkRequestCallBack<Void> callBack = new NetworkRequestCallBack<Void>() {
            @Override
            protected void handleResponse(ApiResponse<Void> apiResponse) {
                DDLog.d(TAG, (mUnblock ? "Unblocked " : "Blocked ") + mBlockedUser.getUserId());
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Block change refused: " + error.getMessage(), error);
                // Passing mUnblock writes the opposite of what onAdded wrote; for example, a
                // refused unblock (true) puts the user back on the list.
                storeLocally(mUnblock);
            }
        };
        if (mUnblock) {
            mChannelService.unBlockUser(mBlockedUser.getUserId(), callBack);
        } else {
            mChannelService.blockUser(mBlockedUser.getUserId(), callBack);
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throwable from onRun is not retried; the job is dropped without calling either
        // callback.
        return false;
    }

    /** Puts the user on the local block list, or takes him off it. */
    private void storeLocally(boolean blocked) {
        ArrayList<ContentProviderOperation> batch;
        // Adding reuses the model's own insert operations, while removing needs only one delete on
        // the user's URI.
        if (blocked) {
            batch = mBlockedUser.getContentProviderOperation();
        } else {
            batch = new ArrayList<>();
            batch.add(ContentProviderOperation.newDelete(
                    ChannelBlockUserTable.buildChannelUserForUserId(mBlockedUser.getUserId())).build());
        }
        // A failed batch is only logged and never rethrown, so callers of storeLocally cannot tell
        // it failed.
        try {
            WelreTorApplication.getInstance().getContentResolver().applyBatch(BaseDatabaseTable.CONTENT_AUTHORITY, batch);
            // Observers of the block table are notified only after the batch has been applied.
            WelreTorApplication.getInstance().getContentResolver().notifyChange(ChannelBlockUserTable.CONTENT_URI, null);
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }
}
