package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import me.welretor.analytics.MetricBuilder;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Profile button for one social network. setup must be called before use, because the subclasses
 * read mUser when the view is updated.
 */
public abstract class BaseSocialButton extends ImageButton {
	protected Context mContext;
	protected User mUser;
	private String mViewTrackerConstant;

	public BaseSocialButton(Context context) {
		this(context, null, 0);
	}

	public BaseSocialButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseSocialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setup(User user, String viewTracker) {
		mUser = user;
		mViewTrackerConstant = viewTracker;
		// The icon is set before updateView, which may hide the button entirely.
		setImageResource(getDrawableRes());
		updateView();
	}

	/**
	 * Set the button to its enabled state, aka, &quot;connected&quot; state. This means the account
	 * has been linked to the native social network account and should now allow the user to
	 * disconnect his/her account.
	 */
	public void setEnabled() {
		// This no-argument overload does not change the View's enabled flag. It only sets full
		// opacity and a click listener that disconnects.
		setAlpha(1f);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				disconnectAccount();
			}
		});
	}

	/**
	 * Set the button to its disabled state, aka &quot;not connected&quot; state. This means the
	 * account is not linked to the native social network account and should now allow the user to
	 * connect his/her account.
	 */
	public void setDisabled() {
		// Half opacity marks "not connected", and the click listener replaces any earlier one with
		// connect.
		setAlpha(0.5f);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				connectAccount();
			}
		});
	}

	/**
	 * Protect against the possibility of the user being {@code null}, or no social networks enabled.
	 * Then determine which view to show, we only want to enable the button for current users who
	 * have logged into their social networks in the app. If the profile shown is someone else's,
	 * then we give an option to view their social network profile.
	 */
	protected void updateView() {
		// A null user returns early here, so the subclass getters are never reached with a null
		// mUser. Only the Facebook plugin is checked, for every subclass.
		if (mUser != null && socialNetworksEnabled()) {
			if (Utils.isCurrentUser(mUser, mContext)) {
				currentUserSetup();
			} else {
				otherUserSetup();
			}
		} else {
			// Nothing in this class sets the button back to VISIBLE, so a later updateView does
			// not show it again.
			setVisibility(GONE);
		}
	}

	/**
	 * @return {@code true} if the list of enabled social networks for this event contains the
	 * Facebook plugin, otherwise {@code false}.
	 */
	private boolean socialNetworksEnabled() {
		return CloudConfigFileManager.getSetting(mContext, CloudConfigSetting.SOCIAL_NETWORKS).contains("FacebookPlugin");
	}

	/**
	 * Handle guest mode and if the user has linked the native social network account or not, and
	 * provide the user with different behavior depending on his/her current link state.
	 * <ul>
	 * <li>Are in guest mode, remember that guest mode should disable the social network feature for
	 * the duration of the guest mode</li>
	 * <li>Have not connected to the native social network</li>
	 * <li>Have connected to the native social network</li>
	 * </ul>
	 */
	private void currentUserSetup() {
		// Guest mode is checked before connection state, so a connected guest still gets a hidden
		// button.
		if (Utils.checkAndHandleGuestMode(mContext)) {
			setVisibility(GONE);
		} else if (isConnected()) {
			setEnabled();
		} else {
			setDisabled();
		}
	}

	/**
	 * The current user is not the same as the logged in user. If the given user has a valid
	 * user id then show the view button that will send the user to the social network profile of
	 * the given user.
	 */
	private void otherUserSetup() {
		// An id of "0" is treated the same as no account.
		if (StringUtils.isNotBlank(getUserId()) && !getUserId().equals("0")) {
			setEnabled();
			// This must come after setEnabled, which sets its own disconnect listener. This
			// listener replaces it, so another user's profile only offers viewing.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					viewProfile();
					trackSocialButtonTap();
				}
			});
		} else {
			setVisibility(GONE);
		}
	}

	private void trackSocialButtonTap() {
		// Logged after viewProfile has started the profile screen, and only for other users'
		// profiles.
		MetricBuilder.create()
				.setMetricType("action")
				.addMetadata("View", mViewTrackerConstant)
				.addMetadata("Type", getNetworkTrackerConstant())
				.setIdentifier("socialNetworkButton")
				.track();
	}

	/**
	 * Return needed social network id for the current social media that we are dealing with
	 * @return social network id for the social media
	 */
	public abstract String getUserId();

	/**
	 * Provides the ability for a social button to determine if the current account has been
	 * connected (linked) to that social network.
	 * @return {@code true} if the account is connected to the social network
	 */
	public abstract boolean isConnected();

	/**
	 * Provides the ability for each social button to supply a different icon mappings that can be
	 * used in the button and elsewhere if necessary.
	 */
	@DrawableRes
	public abstract int getDrawableRes();

	/**
	 * Provide the ability to connect an account to the native social network.
	 */
	public abstract void connectAccount();

	/**
	 * Provide the ability to disconnect the accounts that are currently linked.
	 */
	public abstract void disconnectAccount();

	/**
	 * Send the user to the social network profile of the current user.
	 */
	public abstract void viewProfile();

	/**
	 * Some social networks have a different name vs what is actually logged in the database.
	 * e.g. linkedIn vs linkedin, thats why this is here.
	 * @return Each social network should supply a way to return a string to be logged in analytics
	 */
	public abstract String getNetworkTrackerConstant();
}
