/*
 * Hosts SessionFileLinksListFragment, passing it the launch extras as arguments, with an up button
 * that closes the screen.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class SessionFileLinksListFragmentActivity extends TabFragmentActivity {

	/**
	 * "ARGS" and "sessionId" are the keys the fragment's getIntentArgs reads as the item id and
	 * the session id.
	 */
	public static Intent createIntent(Context context, String listId, String sessionId) {
		Intent intent = new Intent(context, SessionFileLinksListFragmentActivity.class);
		intent.putExtra("ARGS", listId);
		intent.putExtra("sessionId", sessionId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment newSectionFragment = new SessionFileLinksListFragment();
		// The extras are copied into a new bundle that becomes the fragment's arguments, so the
		// fragment sees the same keys.
		Bundle args = new Bundle(getIntent().getExtras());
        newSectionFragment.setArguments(args);
		showFragment(newSectionFragment);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getResources().getString(R.string.files_and_links));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		if (itemId == android.R.id.home)
		{
			// Up finishes the activity, returning to the screen that launched it.
			finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
}
