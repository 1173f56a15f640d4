/*
 * Hosts a SpeakerListFragment whose arguments are a copy of the launch extras, with an up button
 * that closes the screen.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.speaker.SpeakerListFragment;

public class SessionSpeakerListFragmentActivity extends TabFragmentActivity {

	public static Intent createIntent(Context context, List<String> itemIdList, String listId, String sessionId) {
		Intent intent = new Intent(context, SessionSpeakerListFragmentActivity.class);
		// The id list is cast to ArrayList, so callers must pass an ArrayList or the cast throws
		// ClassCastException.
		intent.putStringArrayListExtra("sessionSpeakerList", (ArrayList<String>) itemIdList);
		intent.putExtra("sessionId", (ArrayList<String>) itemIdList);
		// The title, the list id under "ARGS" and the session id travel as extras and reach
		// SpeakerListFragment through its copied arguments.
		intent.putExtra("TITLE", context.getResources().getString(R.string.speakers));
		intent.putExtra("ARGS", listId);
		intent.putExtra("sessionId", sessionId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SpeakerListFragment sessionSpeakerListFrag = new SpeakerListFragment();
        // Copying the extras into a new bundle gives the fragment the same keys as the launching
        // intent.
        Bundle args = new Bundle(getIntent().getExtras());
        sessionSpeakerListFrag.setArguments(args);
        showFragment(sessionSpeakerListFrag);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		if (itemId == android.R.id.home)
		{
			// Up finishes the activity rather than navigating to a parent screen.
			finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
}
