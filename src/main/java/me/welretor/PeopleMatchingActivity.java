package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.PeopleMatchingFragment;

/**
 * Screen where the user picks the interests (user groups) the app matches people by; it continues to the
 * attendee list.
 */
public class PeopleMatchingActivity extends TabFragmentActivity {

	/**
	 * Starts the screen with no extras; the pane is always built with the same argument.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, PeopleMatchingActivity.class);
	}

	@Override
	protected Fragment onCreatePane() {
		return PeopleMatchingFragment.createFragment(false);
	}
}
