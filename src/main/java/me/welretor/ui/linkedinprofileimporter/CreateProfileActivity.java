/*
 * Hosts CreateProfileFragment in root_container and gives it this activity's intent extras
 * (FROM_LOGIN, plus PROVISION_LINKEDIN_EXTRA for the LinkedIn variant) as its arguments. On
 * recreation it looks up the fragment already restored by the fragment manager instead of adding a
 * second one, and it forwards every activity result to that fragment. Back always ends the screen
 * with RESULT_CANCELED.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class CreateProfileActivity extends TabFragmentActivity {

	public static Intent createProfileActivityIntent(final Context context, boolean isFromLogin) {
		Intent intent = new Intent(context, CreateProfileActivity.class);
		intent.putExtra(FROM_LOGIN, isFromLogin);
		return intent;
	}

	/**
	 * Differs from the plain factory only in setting PROVISION_LINKEDIN_EXTRA to true.
	 */
	public static Intent createProfileActivityLinkedInIntent(final Context context, boolean isFromLogin) {
		Intent intent = new Intent(context, CreateProfileActivity.class);
		intent.putExtra(PROVISION_LINKEDIN_EXTRA, true);
		intent.putExtra(FROM_LOGIN, isFromLogin);
		return intent;
	}

	public final static String PROVISION_LINKEDIN_EXTRA = "ProvisionLinkedIn";
	public static final String FROM_LOGIN = "fromLogin";

	private Fragment currentInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			currentInstance = CreateProfileFragment.createInstance();
			currentInstance.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.root_container, currentInstance).commit();
		} else {
			// The fragment manager re-adds the fragment itself after a restore, so only the
			// reference is recovered, for use in onActivityResult.
			currentInstance = getSupportFragmentManager().findFragmentById(R.id.root_container);
		}

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on onCreate having set currentInstance on both the new and the restored path.
		currentInstance.onActivityResult(requestCode, resultCode, data);
	}

}
