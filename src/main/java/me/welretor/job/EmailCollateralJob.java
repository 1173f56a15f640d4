/*
 * Asks the server to email an exhibitor's collateral, either one item or all of it. Progress goes
 * out on the EventBus as JobStatusEvents: SYNCING when the run starts, then SYNC_COMPLETE or ERROR
 * from the shared callback. Nothing is stored locally, and failed runs are not retried.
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

import org.apache.commons.lang3.StringUtils;

public class EmailCollateralJob extends Job {
	
	public static final String EMAIL_COLLATERAL_JOB = "email_collateral";

    private final String exhibitorUID;
    private final String collateralID;

	public EmailCollateralJob(String uid, String id) {
		super(new Params(Priority.HIGH)
				.requireNetwork()
				.persist()
                .groupBy(EMAIL_COLLATERAL_JOB));
        this.exhibitorUID = uid;
        this.collateralID = id;
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {

		EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));

        // A null or blank collateral id selects the send-all request; for example, "  " sends
        // everything for the exhibitor.
        if(StringUtils.isBlank(collateralID)) {
            ServerApi.sendAllCollateralEmail(exhibitorUID, new CollateralEmailNetworkRequestCallBack());
        } else {
            ServerApi.sendCollateralEmailById(exhibitorUID, collateralID, new CollateralEmailNetworkRequestCallBack());
        }
	}


    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * Both requests use this callback. EmailCollateralJob.this makes the outer job the event's
     * source, so listeners can match each event to the job they queued.
     */
    private class CollateralEmailNetworkRequestCallBack extends NetworkRequestCallBack<Void> {
        @Override
        protected void handleServerError(ResponseException syncException) {
            super.handleServerError(syncException);
            EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, EmailCollateralJob.this));
        }

        @Override
        protected void handleResponse(ApiResponse<Void> venueApiResponse) {
            EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, EmailCollateralJob.this));
        }
    }
}
