/*
 * Phone screen showing a user's connections. The factories store the user id under "ARGS" and can
 * add a tab index under "index". onCreatePane reads both to build a ConnectionsTabFragment, and
 * onCreate sets the action bar title to the connections string.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.ConnectionsTabFragment;

public class ConnectionsFragmentActivity extends TabFragmentActivity {
	public static Intent createConnectionsActivityIntent(String userId, Context context) {
		Intent i = new Intent(context, ConnectionsFragmentActivity.class);
		i.putExtra("ARGS", userId);
		return i;
	}
	
	public static Intent createConnectionsActivityIntent(String userId, Context context , int position) {
		Intent i = new Intent(context, ConnectionsFragmentActivity.class);
		i.putExtra("ARGS", userId);
		i.putExtra("index", position);
		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setFlockActionBarTitle(R.string.connections);
	}
	
	@Override
	protected Fragment onCreatePane() {
		String userId = this.getIntent().getStringExtra("ARGS");
		// For example, an intent from the two-argument factory carries no "index", so the pane
		// gets index 0.
		int index = this.getIntent().getIntExtra("index", 0);
		return ConnectionsTabFragment.createInstance(userId, index);
	}
}
