/*
 * Records the user's rating for a satisfaction entry, identified by a numeric id. The rating is
 * stored in the cache when the job is queued and is then sent through a job that persists and
 * needs the network. A server error deletes the cached response. A successful call whose value is
 * true stores the same response again. A false value leaves the entry that onAdded stored in
 * place.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;

public class SatisfactionJob extends Job {

    /**
     * Its value differs from RatingJob.RATING_ACTION, so the two jobs use separate queue groups.
     */
    public static final String RATING_ACTION = "satisfaction_action";

    public int mRating;
    public long mSatisfactionId;

    public SatisfactionJob(long satisfactionId, int rating) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(RATING_ACTION));
        mSatisfactionId = satisfactionId;
        mRating = rating;
    }

    @Override
    public void onAdded() {
        // Stored optimistically, before any network call.
        storeSatisfactionResponse();
    }

    @Override
    public void onRun() throws Throwable {
        ServerApi.createSatisfactionResponse(mSatisfactionId, mRating, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleServerError(ResponseException responseException) {
                rollback();
            }

            @Override
            protected void handleResponse(ApiResponse<Boolean> response) {
                // Rewrites the same id and rating that onAdded already stored.
                if (response.getValue()) {
                    storeSatisfactionResponse();
                }
            }
        });
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    private void rollback() {
        // Removes the entry written in onAdded, so the cache no longer shows a response the server
        // rejected.
        UserContextCacheImpl.getInstance().deleteSatisfactionResponse(mSatisfactionId);
    }

    private void storeSatisfactionResponse() {
        UserContextCacheImpl.getInstance().storeSatisfactionResponse(mSatisfactionId, mRating);
    }
}
