/*
 * LinkedIn variant of the social button. The connected state depends only on whether the user has
 * a LinkedIn id. Connecting starts WebOAuthActivity. Disconnecting asks for confirmation, deletes
 * the stored LinkedIn token, then refreshes the button with the user returned by the callback.
 * viewProfile opens the stored value directly when it already looks like a web link, and otherwise
 * builds a profile URL.
 */
package me.welretor.ui.user.profilev2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.WebOAuthActivity;
import me.welretor.image.Utils;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.phone.WebsiteFragmentActivity;

import org.apache.commons.lang3.StringUtils;

public class LinkedinSocialButton extends BaseSocialButton {

	public LinkedinSocialButton(Context context) {
		this(context, null, 0);
	}

	public LinkedinSocialButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinkedinSocialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public String getUserId() { return mUser.getLinkedInId(); }

	@Override
	public boolean isConnected() {
		// isEmpty treats null and "" as not connected, but a whitespace-only id such as " " counts
		// as connected.
		return !StringUtils.isEmpty(mUser.getLinkedInId());
	}

	@Override
	public int getDrawableRes() {
		return R.drawable.ic_linkedin;
	}

	@Override
	public void disconnectAccount() {
		new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.disconnect_linkedin)
				.setMessage(R.string.settings_logout_confirm_message)
				.setPositiveButton(R.string.settings_logout_confirm_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BaseSocialProvider.deleteToken(mContext, OAuthPartner.LINKEDIN,
										new UpdateUserCallback() {
											@Override
											public void userUpdated(User user) {
												// Replacing mUser before calling updateView makes
												// isConnected re-read the updated user, so the
												// button can switch to its not connected state.
												mUser = user;
												updateView();
											}
										});
							}
						}
				)
				.setNegativeButton(R.string.settings_logout_confirm_no, null)
				.show();
	}

	@Override
	public void connectAccount() {
		Intent intent = new Intent(mContext, WebOAuthActivity.class);
		// These extras go as they are to WebOAuthActivity. This button does not refresh itself on
		// return and changes state only when setup or updateView runs again.
		intent.putExtra("MODE", 2);
		intent.putExtra("LINKEDIN_SAVE_USER", true);
		mContext.startActivity(intent);
	}

	@Override
	public void viewProfile() {
		String linkedInProfileLink = mUser.getLinkedInId();
		final Intent intent = new Intent(mContext, WebsiteFragmentActivity.class);
		if (linkedInProfileLink != null && linkedInProfileLink.startsWith("http")) {
			intent.putExtra("ARGS", linkedInProfileLink);
		} else {
			intent.putExtra("ARGS", Utils.createLinkedInProfileUrl(mUser));
		}
		mContext.startActivity(intent);
	}

	@Override
	public String getNetworkTrackerConstant() {
		return "linkedIn";
	}
}
