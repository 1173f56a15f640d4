/*
 * Hosts the full-size profile image screen. createIntent stores the URL under the fragment's own
 * key, so the fragment can read it back from this activity's intent. onCreate gives the action bar
 * an up arrow, an overlay background and no title.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class FullProfileImageFragmentActivity extends TabFragmentActivity {

	public static Intent createIntent(Context context, String imageUrl) {
		Intent intent = new Intent(context, FullProfileImageFragmentActivity.class);
		intent.putExtra(FullProfileImageFragment.IMAGE_URL_KEY, imageUrl);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Overlay color behind the action bar.
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.overlay_background_color));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Button click of up arrow
		if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected int getLayoutToInflate() {
		return R.layout.full_profile_image_fragment_container;
	}
}
