/*
 * Emails a note's content for a user through the server and reports progress on the EventBus.
 * SYNCING is posted when the run starts, then ERROR or SYNC_COMPLETE from the callback. The job
 * stores nothing locally and is not rerun after a throwable.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;

public class EmailNoteJob extends Job {

	private String mUserId;
	private String mNoteContent;

	public EmailNoteJob(String userId, String noteContent) {
		super(new Params(Priority.HIGH)
				.requireNetwork()
				.persist()
				.groupBy("email_note_user_action"));
		mUserId = userId;
		mNoteContent = noteContent;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {

		EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
		ServerApi.emailSessionNote(mUserId, mNoteContent, new NetworkRequestCallBack<Boolean>() {


			@Override
			protected void handleServerError(ResponseException syncException) {
				super.handleServerError(syncException);
				// EmailNoteJob.this names the outer job, because this here refers to the anonymous
				// callback.
				EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, EmailNoteJob.this));
			}

			@Override
			protected void handleResponse(ApiResponse<Boolean> venueApiResponse) {
				EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, EmailNoteJob.this));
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
}
