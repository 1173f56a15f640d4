/*
 * Creates or updates the current user's rating of an item, first locally and then on the server.
 * The constructor captures the cached previous rating and reuses its id. If there is no id, it
 * uses a random 20-character uppercase temporary id until the server returns the real rating.
 * onAdded writes the rating to the cache and starts an update task, marking it SYNCING or
 * NOT_SYNCED depending on connectivity. When the server succeeds, the temporary entry is dropped
 * and the server's rating is stored as SYNC_COMPLETE. When the server returns an error, rollback
 * restores the previous rating, if there was one, and drops the temporary entry.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.image.Utils;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.model.User;
import me.welretor.model.UserAction;
import me.welretor.tasks.UpdateRatingTask;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

public class RatingJob extends Job {

    public static final String RATING_ACTION = "rating_action";

    public String mItemId;
    public int mRating;
    public String mComments;
    public String mActivityId;
    /**
     * The cached rating from before this change, kept for rollback. It is null when the item had
     * no rating.
     */
    public ItemRating mOldRating;
    /**
     * Set only when there is no existing rating id. deleteFakeRating acts only when this is
     * non-blank.
     */
    public String mTempId;
    public String mRatingId;

    public RatingJob(String itemId, int rating, String comments, String activityId) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(RATING_ACTION));
        mItemId = itemId;
        mRating = rating;
        mComments = comments;
        mActivityId = activityId;
        mOldRating = UserContextCacheImpl.getInstance().getRating(mItemId);
        // A cached rating with an empty id is treated as new and gets a temporary id.
        if (mOldRating != null && StringUtils.isNotEmpty(mOldRating.getId())) {
            mRatingId = mOldRating.getId();
        } else {
            mTempId = RandomStringUtils.randomAlphanumeric(20).toUpperCase();
        }

    }

    @Override
    public void onAdded() {
        ItemRating rating = createItemRating();
        ApiSyncStatus apiSyncStatus;
        // Reflects connectivity only at the moment the job is queued. The job itself waits for the
        // network before onRun.
        if (Utils.isNetworkConnected(WelreTorApplication.getInstance())) {
            apiSyncStatus = ApiSyncStatus.SYNCING;
        } else {
            apiSyncStatus = ApiSyncStatus.NOT_SYNCED;
        }


        storeRating(rating, apiSyncStatus);
    }

    @Override
    public void onRun() throws Throwable {

        ServerApi.createItemRating(mItemId, mRating, mComments, mActivityId, new NetworkRequestCallBack<ItemRating>() {
            @Override
            protected void handleServerError(ResponseException responseException) {
                rollback();
            }

            @Override
            protected void handleResponse(ApiResponse<ItemRating> response) {
                // This must run before storeRating. The cache delete is keyed by item id, so
                // running it afterwards would remove the server rating that was just cached.
                deleteFakeRating();
                final ItemRating rating = response.getValue();
                storeRating(rating, ApiSyncStatus.SYNC_COMPLETE);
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

    private ItemRating createItemRating() {
        ItemRating rating = new ItemRating();
        Item item = new Item();
        item.setId(mItemId);
        rating.setItem(item);
        rating.setComments(mComments);
        rating.setRating(mRating);
        // Null for a new rating. storeRating then fills in the temporary id.
        rating.setId(mRatingId);
        User source = new User();
        source.setId(StateManager.getUserId(WelreTorApplication.getInstance()));
        rating.setSource(source);
        return rating;
    }

    private void rollback() {

        // If there was no previous rating there is nothing to restore, so only the temporary entry
        // is removed.
        if (mOldRating != null) {

            ItemRating tempRating = new ItemRating();
            tempRating.setRating(mOldRating.getRating());
            tempRating.setComments(mOldRating.getComments());
            final Item item = new Item();
            item.setId(mItemId);
            tempRating.setItem(item);
            tempRating.setId(mRatingId);

            UserContextCacheImpl.getInstance().storeRating(mItemId, tempRating);
            storeRating(tempRating, ApiSyncStatus.SYNC_COMPLETE);

        }

        deleteFakeRating();
    }

    private void deleteFakeRating() {
        // Only ratings without an existing id have a temporary id, so updates to a rating that
        // already has one skip this step.
        if (!StringUtils.isBlank(mTempId)) {
            final ItemRating rating = createItemRating();
            rating.setId(mTempId);
            UserContextCacheImpl.getInstance().deleteRating(mItemId);
            // This call passes true, while storeRating passes false. The flag distinguishes
            // removing a rating from storing it.
            UpdateRatingTask task = new UpdateRatingTask(WelreTorApplication.getInstance(), rating, true);
            task.execute();
            updateItemRatingSyncState(ApiSyncStatus.SYNC_COMPLETE, rating);
        }
    }

    private void storeRating(ItemRating rating, ApiSyncStatus apiSyncStatus) {
        // Server responses keep their own id. A rating built by createItemRating for a first
        // rating has a null id, so it gets mTempId here.
        if (StringUtils.isEmpty(rating.getId())) {
            rating.setId(mTempId);
        }
        UserContextCacheImpl.getInstance().storeRating(mItemId, rating);

        UpdateRatingTask task = new UpdateRatingTask(WelreTorApplication.getInstance(), rating, false);
        task.execute();

        updateItemRatingSyncState(apiSyncStatus, rating);
    }

    private void updateItemRatingSyncState(ApiSyncStatus apiSyncStatus, ItemRating rating) {

        // Sync state is keyed by rating id. The temporary id and the later server id are therefore
        // tracked as separate entries.
        ApiSyncStateManager.updateItemSyncState(WelreTorApplication.getInstance(), UserAction.RATING, rating.getId(), apiSyncStatus);

    }
}
