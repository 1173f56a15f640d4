/*
 * Phone screen showing a user profile in a ProfileV2Fragment. The factories store the result of
 * UserTable.buildGetByUserId as a string under "ARGS", and one of them adds a check-in id under
 * "ACTIVITY_ID". getUserId_2 parses that string as a URI and returns its last path segment. The
 * pane is kept in currentInstance so activity results reach it.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

public class ProfileDisplayFragmentActivity  extends TabFragmentActivity {
	private Fragment currentInstance;

	public static Intent createProfileActivityIntent(String userId, Context context) {
		Intent i = new Intent(context, ProfileDisplayFragmentActivity.class);
		i.putExtra("ARGS", UserTable.buildGetByUserId(String.valueOf(userId)).toString());
		return i;
	}
	
	public static Intent createProfileActivityIntent(String userId, Context context, String checkinId) {
		Intent i = new Intent(context, ProfileDisplayFragmentActivity.class);
		i.putExtra("ARGS", UserTable.buildGetByUserId(String.valueOf(userId)).toString());
		i.putExtra("ACTIVITY_ID", checkinId);
		return i;
	}
	
	public String getUserId_2() {
		Uri itemIdUri = Uri.parse(this.getIntent().getStringExtra("ARGS"));
		return itemIdUri.getLastPathSegment();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The null check covers results that arrive before onCreatePane has created the fragment.
		if(currentInstance != null) {
			currentInstance.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected Fragment onCreatePane() {
        currentInstance = new ProfileV2Fragment();
        return currentInstance;
    }
}
