/*
 * Adds or deletes a comment on an activity feed item. onAdded applies the change to the in-memory
 * feed item at once and saves it through UpdateActivityFeedItemTask. onRun then makes the matching
 * server call. After a successful create, the local comment is swapped for the server's copy
 * marked SYNC_COMPLETE. After a server error in either direction, the feed item is only saved
 * again as it stands, so the local change remains.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;
import me.welretor.image.Utils;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

public class CheckinCommentJob extends Job {
	private CheckinComment mComment;
	private boolean mIsCreate;
	private String mActivityId;
	private ActivityFeedItem mActivityFeedItem;
	
	public CheckinCommentJob(String activityId, CheckinComment comment, boolean isCreate, ActivityFeedItem activityFeedItem) {
		super(new Params(Priority.HIGH)
				.requireNetwork()
				.persist()
				.groupBy("checkincomment_action"));
		mActivityId = activityId;
		mComment = comment;
		mIsCreate = isCreate;
		mActivityFeedItem = activityFeedItem;
		// The comment carries the current user from StateManager before it is shown locally.
		mComment.setUser(StateManager.getUser(WelreTorApplication.getInstance()));
	}

	@Override
	public void onAdded() {
        // The sync state reflects connectivity at enqueue time: SYNCING if connected, NOT_SYNCED
        // otherwise.
        if(Utils.isNetworkConnected(WelreTorApplication.getInstance())){
            mComment.setSyncState(ApiSyncStatus.SYNCING);
        }else{
            mComment.setSyncState(ApiSyncStatus.NOT_SYNCED);
        }

        if (mIsCreate) {
            addCommentLocally();
        } else {
            deleteCommentLocally();
        }	
	}

	@Override
	public void onRun() throws Throwable {

		if(mIsCreate) {
			ServerApi.createComment(mActivityId, mComment, new NetworkRequestCallBack<CheckinComment>() {
	
				@Override
				protected void handleResponse(ApiResponse<CheckinComment> venueApiResponse) {
					// The provisional comment must be removed first, or the feed item would hold
					// both it and the server copy.
					deleteCommentFromActivityFeedItem();
					mComment = venueApiResponse.getValue();
					mComment.setSyncState(ApiSyncStatus.SYNC_COMPLETE);
					addCommentLocally();
				}
				@Override
				protected void handleServerError(ResponseException syncException) {
					super.handleServerError(syncException);
					updateCheckin();
				}
				
			});
		} else {
			ServerApi.deleteComment(mActivityId , mComment.getId(), new NetworkRequestCallBack<Void>() {
	
				@Override
				protected void handleResponse(ApiResponse<Void> response) {
				}
	
				@Override
				protected void handleServerError(ResponseException syncException) {
					super.handleServerError(syncException);
					updateCheckin();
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

	private void addCommentToActivityFeedItem() {
		List<CheckinComment> comments = mActivityFeedItem.getComments();
		if(comments == null) {
			comments = new ArrayList<CheckinComment>();
		}
		// Each call appends without a duplicate check; a null list is first replaced by a new one.
		comments.add(mComment);
		mActivityFeedItem.setComments(comments);
	}
	
	private void deleteCommentFromActivityFeedItem() {
		List<CheckinComment> comments = mActivityFeedItem.getComments();
		if(comments != null) {
			// Removes the first element that equals mComment under CheckinComment's equals.
			comments.remove(mComment);
		}
		mActivityFeedItem.setComments(comments);
	}
	
	private void deleteCommentLocally() {
		deleteCommentFromActivityFeedItem();
		updateCheckin();
	}
	
	private void addCommentLocally() {
		addCommentToActivityFeedItem();
		updateCheckin();
	}

	private void updateCheckin() {
		new UpdateActivityFeedItemTask(WelreTorApplication.getInstance(), mActivityFeedItem).execute();
	}
}
