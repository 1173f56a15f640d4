/*
 * Phone screen listing users in a CUsersListFragment. One factory sets the intent's data to the
 * URI that UserTable builds from the given ids, and the other sets no data. In both cases the
 * fragment receives no arguments from this activity.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.List;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.CUsersListFragment;

public class UsersFragmentActivity extends TabFragmentActivity {
    public static Intent createUserListIntent(Context context, List<String> userIds) {
		Uri usersApiEndpoint = UserTable.buildUserListApi(userIds);
		Intent i = new Intent(context, UsersFragmentActivity.class);
		i.setData(usersApiEndpoint);
		return i;
    }
    
    public static Intent createUserListIntent(Context context) {
		Intent i = new Intent(context, UsersFragmentActivity.class);
		return i;
    }

	@Override
	protected Fragment onCreatePane() {
		return new CUsersListFragment();
	}
}
