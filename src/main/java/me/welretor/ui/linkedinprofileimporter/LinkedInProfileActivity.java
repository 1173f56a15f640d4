/*
 * Lets a signed-in user choose between importing a profile from LinkedIn and creating one
 * manually; both choices open CreateProfileActivity for a result with request code 4, marked as
 * coming from login. When that screen returns, this activity passes on its result code and
 * finishes. Other activity results and the photo permission callbacks go to ProfileDetailsUtils,
 * which fills the header views and handles the profile photo. When no user with a non-blank id is
 * stored, Utils.logout is called instead of building the screen.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.util.PhotoPicker;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class LinkedInProfileActivity extends Activity {

	private MetricSessionHandler mMetricSessionHandler;
	private Context mContext;

	private ProfileDetailsUtils mProfileDetailsUtils;
	private User mUser;

	@InjectView(R.id.hero_shot_first_name)
	TextView mFirstName;

	@InjectView(R.id.hero_shot_last_name)
	TextView mLastName;

	@InjectView(R.id.hero_shot_title)
	TextView mTitle;

	@InjectView(R.id.hero_shot_company)
	TextView mCompany;

	@InjectView(R.id.profile_pic_view)
	CircularPersonView mProfilePhotoImageView;

	@InjectView(R.id.linkedin_button)
	Button linkedInbutton;

	@InjectView(R.id.manual_create_textview)
	TextView manualCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMetricSessionHandler = MetricSessionHandler.getInstance(this);
		setContentView(R.layout.linkedin_layout);

		mUser = StateManager.getUser(this);
		// isBlank treats null, empty and whitespace-only user ids alike as missing.
		if (mUser != null && !StringUtils.isBlank(mUser.getUserId())) {

			mContext = this;
			mProfileDetailsUtils = new ProfileDetailsUtils(mUser, this, null, true);
			mProfileDetailsUtils.initialize();

			// Injection has to follow setContentView, because the views are looked up in the
			// layout just set.
			ButterKnife.inject(this);

			linkedInbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = CreateProfileActivity.createProfileActivityLinkedInIntent(mContext, true);
					startActivityForResult(intent, 4);
					trackImportAction("linkedIn");
				}
			});
			manualCreate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = CreateProfileActivity.createProfileActivityIntent(mContext, true);
					startActivityForResult(intent, 4);
					trackImportAction("manual");
				}
			});

			// The helper receives its views before setupUI, which fills them from the user.
			mProfileDetailsUtils.setFirstName(mFirstName);
			mProfileDetailsUtils.setLastName(mLastName);
			mProfileDetailsUtils.setTitle(mTitle);
			mProfileDetailsUtils.setCompany(mCompany);
			mProfileDetailsUtils.setProfilePhotoImageView(mProfilePhotoImageView);

			mProfileDetailsUtils.setupUI();
			trackView();
		} else {
			Utils.logout(this);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The photo receiver is registered here and unregistered in onPause, so it listens only
		// while this screen is in the foreground.
		mProfileDetailsUtils.registerPhotoReceiver();
		mMetricSessionHandler.onAppReturnedToForeground();

	}

	@Override
	public void onPause() {
		super.onPause();
		mProfileDetailsUtils.unRegisterPhotoReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The background event is recorded only when the whole app leaves the foreground, not when
		// another of its activities covers this one.
		if (Utils.isApplicationBroughtToBackground()) {
			mMetricSessionHandler.onAppInBackGround();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Forwards camera and storage permission results to the photo picker.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		// Both photo permission codes go to the picker; any other code goes to the default
		// handling.
		switch (requestCode) {
			case PhotoPicker.REQUEST_CODE_ASK_PERMISSIONS:
				// Deliberate fall through
			case PhotoPicker.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
				mProfileDetailsUtils.getPhotoPicker().onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 4 marks a return from CreateProfileActivity; any other code belongs to the photo
		// flow in ProfileDetailsUtils.
		if (requestCode != 4) {
			mProfileDetailsUtils.handleOnActivityResult(requestCode, resultCode, data);
			return;
		}
		// Only the result code is passed on; the returned data is not forwarded.
		setResult(resultCode);
		finish();
	}

	private void trackView() {
		MetricBuilder.create().setIdentifier("eventProfileChoice").setMetricType("view").track();
	}

	/**
	 * Records which creation path was chosen, "linkedIn" or "manual", tagged with this screen's
	 * view name.
	 */
	private void trackImportAction(String type) {
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("createProfileButton")
				.addMetadata("Type", type)
				.addMetadata("View", "eventProfileChoice")
				.track();
	}

}
