/*
 * Records an attendee scan for a session. When queued, it saves a provisional AttendeeScan row
 * keyed by its sync id. When run with network, it posts the scan to the server, deletes the
 * provisional row and writes one built from the reply. The job is persisted and grouped, so queued
 * scans survive restarts and run one after another in the order they were added.
 * createAttendeeScanObject builds both rows from the same constructor fields; they differ only in
 * status, server ids and timestamp.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.dao.AttendeeScanDAO;
import me.welretor.db.spec.AttendeeScan;
import me.welretor.image.Utils;
import me.welretor.model.User;

import org.apache.commons.lang3.StringUtils;

public class AttendeeScanJob extends Job {

	private String mIdentifier;
	private String mScannedData;
	private String mEventId;
    private String mSyncId;
    private long mCreatedAt;
	private String mScannedSessionId;
	
	
	/**
	 * createdAt is both the time sent to the server and the provisional updatedAt.
	 */
	public AttendeeScanJob(String sessionId, String identifier, String scannedData, String eventId, String syncId, long createdAt) {
		super(new Params(Priority.HIGH)
				.requireNetwork()
				.persist()
				.groupBy("attendee_scan_user_action"));
		mIdentifier = identifier;
		mScannedData = scannedData;
		mScannedSessionId = sessionId;
		mEventId = eventId; 
        mSyncId = syncId;
        mCreatedAt = createdAt;
	}

	@Override
	public void onAdded() {

        // save temporary scan object to db
        AttendeeScan tempAttendeeScan = createAttendeeScanObject(null, true);
        AttendeeScanDAO attendeeScanDAO = new AttendeeScanDAO();
        // Runs at enqueue time, before any network call, so the scan shows locally even offline.
        attendeeScanDAO.createOrUpdateScanObject(WelreTorApplication.getInstance(), tempAttendeeScan);
	}

	@Override
	public void onRun() throws Throwable {

		ServerApi.createSessionAttendance(mScannedSessionId, mIdentifier, mScannedData, mCreatedAt, new NetworkRequestCallBack<me.welretor.model.AttendeeScan>() {

            @Override
            protected void handleServerError(ResponseException syncException) {
                super.handleServerError(syncException);
            }

            @Override
            protected void handleResponse(ApiResponse<me.welretor.model.AttendeeScan> apiResponse) {

                // update local object
                AttendeeScan updatedAttendeeScan = createAttendeeScanObject(apiResponse, false);
                AttendeeScanDAO attendeeScanDAO = new AttendeeScanDAO();
                // Deleting by mSyncId before the write replaces the provisional row instead of
                // keeping both.
                attendeeScanDAO.deleteTempAttendeeScanObject(WelreTorApplication.getInstance(), mSyncId);
                attendeeScanDAO.createOrUpdateScanObject(WelreTorApplication.getInstance(), updatedAttendeeScan);
            }
        });
	}

	@Override
	protected void onCancel() {

	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		// Any throwable from onRun puts the job back for another run instead of discarding the
		// scan.
		return true;
	}

    private AttendeeScan createAttendeeScanObject(ApiResponse<me.welretor.model.AttendeeScan> apiResponse, boolean isTemp) {

        AttendeeScan attendeeScan = new AttendeeScan();
        attendeeScan.setEventId(mEventId);
        attendeeScan.setSyncId(mSyncId);
        attendeeScan.setScannedText(mScannedData);
        attendeeScan.setIdentifier(mIdentifier);
        attendeeScan.setSessionId(mScannedSessionId);
        attendeeScan.setUpdatedAt(mCreatedAt);

        // The provisional row gets status 2 when a network connection exists at enqueue time and 3
        // otherwise.
        if (isTemp) {
            if(Utils.isNetworkConnected(WelreTorApplication.getInstance())){
                attendeeScan.setSyncStatus(2);
            } else {
                attendeeScan.setSyncStatus(3);
            }
        } else {
            // If the response value is null, no status is set and the row keeps only the fields
            // copied above.
            if (apiResponse.getValue() != null){

                User scannedUser = apiResponse.getValue().getScannedUser();
                String scanId = apiResponse.getValue().getScanId();
                attendeeScan.setScanId(scanId);

                // Status 1 needs a non-blank scanned user id in the reply; otherwise status 4 is
                // stored alongside the scan id.
                if (scannedUser != null && StringUtils.isNotBlank(scannedUser.getUserId())) {
                    attendeeScan.setScannedUserId(scannedUser.getUserId());
                    attendeeScan.setSyncStatus(1);
                } else {
                    attendeeScan.setSyncStatus(4);
                }

                // The server's creation time replaces the local createdAt as updatedAt.
                attendeeScan.setUpdatedAt(apiResponse.getValue().getCreated().getTime());
            }
        }

        return attendeeScan;
    }
}
