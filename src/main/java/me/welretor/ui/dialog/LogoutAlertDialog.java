/*
 * Asks the user to confirm logout. On yes, it ends the metric session, logs out locally, calls one
 * of two server logout endpoints chosen by a boolean resource, and starts a new metric session.
 * Each endpoint callback finishes the calling activity with RESULT_OK, whether the request
 * succeeds or fails.
 */
package me.welretor.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.volley.VolleyError;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRequestProgressDialogCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;

public class LogoutAlertDialog extends AlertDialog.Builder {
	
	private MetricSessionHandler mMetricSessionHandler;
	
	public LogoutAlertDialog(final Activity activity) {
		super(activity);
		mMetricSessionHandler = MetricSessionHandler.getInstance(activity.getApplicationContext());
		setTitle(R.string.settings_logout);
		setMessage(R.string.settings_logout_confirm_message);
		setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// startSession runs as soon as callLogoutApi returns, not from the network
				// callbacks, so the new session does not wait for the server response.
				mMetricSessionHandler.endSession(true);
				LogoutAlertDialog.this.callLogoutApi(activity);
				mMetricSessionHandler.startSession();
			}
		}).setNegativeButton(R.string.settings_logout_confirm_no, null);
	}

	private void callLogoutApi(final Activity activity) {
		// The push registration id is read before logout() runs and is passed only to the
		// non-identity endpoint.
		String deviceId = StateManager.getPushRegistrationId(activity);
		logout();
		boolean isIdentity = getContext().getResources().getBoolean(R.bool.identity_service_authentication);
		if (isIdentity) {
			logoutIS(activity);
		} else {
			logoutV2(activity, deviceId);	
		}
	}

	private void logoutIS(final Activity activity) {
		ServerApi.logoutIS(new IdentityRequestProgressDialogCallback<String>(getContext(), R.string.logging_out) {

			@Override
			public void handleResult(String result) {
				// Stored identity credentials are deleted only on success; on error they stay, and
				// the activity still finishes.
				IdentityCredentialStore identityCredentialStore = new SharedPrefIdentityCrendentialStore(activity);
				identityCredentialStore.delete();
				finishActivity(activity);
			}
			
			@Override
			public void handleError(VolleyError volleyError){
				finishActivity(activity);
			}
		});
	}

	/**
	 * Every logout path ends here, and it is protected so a subclass can change how the activity
	 * closes.
	 */
	protected void finishActivity(final Activity activity) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	private void logoutV2(final Activity activity, String deviceId) {
		ServerApi.logout(
				deviceId, 
				new NetworkRequestProgressDialogCallback<Boolean>(getContext(), R.string.logging_out) {
					
					@Override
					public void onResult(ApiResponse<Boolean> response) {
						finishActivity(activity);
					}
					
					@Override
					public void onError(ResponseException error) {
						finishActivity(activity);
					}
				});
	}
	
	private void logout() {
		WelreTorApplication.getInstance().setLoggedOut(false);
	}
}
