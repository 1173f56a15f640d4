/*
 * Facebook variant of the social button. Connecting, disconnecting and session bookkeeping go to a
 * FacebookSessionManager that is built with this button as its callback. The manager reports
 * permission changes through updateUIState, which switches the button between its connected and
 * not connected states. It also reports the account id through updateFacebookUserId, which stores
 * the id on the user under the "FacebookUserId" key. The hosting screen must pass activity results
 * to onActivityResult so a started login can reach the manager.
 */
package me.welretor.ui.user.profilev2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.FacebookSessionManager;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.phone.WebsiteFragmentActivity;

public class FacebookSocialButton extends BaseSocialButton implements FacebookSessionManager.FacebookCallback {
	/**
	 * Created in the three-argument constructor, which the other constructors chain to, so it is
	 * set for every instance.
	 */
	private FacebookSessionManager mFacebookSM;

	public FacebookSocialButton(Context context) {
		this(context, null, 0);
	}

	public FacebookSocialButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FacebookSocialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFacebookSM = new FacebookSessionManager(context, this);
	}

	/**
	 * Lets the host release the session manager's state through clearFacebookSM.
	 */
	public void unRegisterFBCallback() {
		mFacebookSM.clearFacebookSM();
	}
	/**
	 * Without this forwarding, the result of a login opened by connectAccount never reaches the
	 * session manager.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mFacebookSM.updateSessionData(requestCode, resultCode, data);
	}

	@Override
	public void updateUIState(FacebookSessionManager.FacebookState state) {
		// Any state other than these two leaves the button as it is.
		if (state == FacebookSessionManager.FacebookState.READ_PERM_GRANTED) {
			setEnabled();
		} else if (state == FacebookSessionManager.FacebookState.READ_PERM_REVOKED) {
			setDisabled();
		}
	}

	@Override
	public void updateFacebookUserId(String facebookUserId) {
		// The anonymous provider only delegates to the base updateUser. A null callback is passed,
		// so no view refresh follows the save.
		BaseSocialProvider provider = new BaseSocialProvider() {
			@Override
			public void updateUser(String key, String value, Context context,
					UpdateUserCallback callback) {
				super.updateUser(key, value, context, callback);
			}
		};
		provider.updateUser("FacebookUserId", facebookUserId, mContext, null);
	}

	@Override
	public String getUserId() { return mUser.getFacebookUserId(); }

	@Override
	public boolean isConnected() {
		// Connection comes from the user's OAuth flag, not from whether a Facebook id is present.
		return mUser.isOAuthConnectedToFacebook();
	}

	@Override
	public int getDrawableRes() {
		return R.drawable.ic_facebook;
	}

	@Override
	public void disconnectAccount() {
		new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.disconnect_facebook)
				.setMessage(R.string.settings_logout_confirm_message)
				.setPositiveButton(R.string.settings_logout_confirm_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button closes the session. The negative button
								// has a null listener and just dismisses the dialog.
								mFacebookSM.closeSession(true);
							}
						})
				.setNegativeButton(R.string.settings_logout_confirm_no, null)
				.show();
	}

	@Override
	public void connectAccount() {
		// The outcome comes back later through onActivityResult, and then through updateUIState.
		mFacebookSM.openSessionForRead();
	}

	@Override
	public void viewProfile() {
		// The profile URL is built from the user and handed to WebsiteFragmentActivity under the
		// "ARGS" extra.
		String url = Utils.createFacebookProfileUrl(mUser);
		Intent mFbIntent = new Intent(this.mContext, WebsiteFragmentActivity.class);
		mFbIntent.putExtra("ARGS", url);
		mContext.startActivity(mFbIntent);
	}

	@Override
	public String getNetworkTrackerConstant() {
		return "facebook";
	}
}
