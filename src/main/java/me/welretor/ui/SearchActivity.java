/*
 * Runs a user search from a search intent. onCreatePane reads the query and the APP_DATA bundle.
 * When that bundle's URI is a user search, it builds a user-list fragment whose arguments carry a
 * search URI and a title. That fragment is committed directly into root_container, and the method
 * itself always returns null. onNewIntent swaps in the new intent and runs onCreatePane again, so
 * each new search replaces the fragment. With no APP_DATA bundle the activity finishes.
 */
package me.welretor.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.channels.ChannelsAttendeeListFragment;
import me.welretor.ui.itemlists.CUsersListFragment;

import org.apache.commons.lang3.StringUtils;

public class SearchActivity extends TabFragmentActivity{

	Fragment fragment;
	Intent intent;
	/** BUNDLE key for sharing URI between screens **/
	public static final String BUNDLE_KEY_URI = "URI";

	Fragment mFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
	}

	@Override
	protected Fragment onCreatePane() {
		// The raw search text; it is also shown inside the fragment's title.
		String mQuery = getIntent().getStringExtra(SearchManager.QUERY);

		Bundle bundle = getIntent().getBundleExtra(SearchManager.APP_DATA);

		if(bundle!=null){
			String uriString = bundle.getString(BUNDLE_KEY_URI);
			Uri mBaseUri = Uri.parse(uriString);

			String callingFragment = null;
			if(bundle.containsKey("callingFragment")){
				callingFragment = bundle.getString("callingFragment");
			}

			// Only user-search URIs get a result screen; any other URI leaves the container
			// untouched.
			if(UserTable.isUserSearch(mBaseUri)){

				// The attendee list is used only when the caller sent
				// ChannelsAttendeeListFragment's simple class name. Any other value, or none, gets
				// the general user list.
				if(StringUtils.isNotBlank(callingFragment) && callingFragment.equals(ChannelsAttendeeListFragment.class.getSimpleName())){
					mFragment = new ChannelsAttendeeListFragment();
				}else{
					mFragment = new CUsersListFragment();
				}

				// The query is wrapped in a VIEW intent so the shared helper can turn it into
				// fragment arguments, as for any other list screen.
				Intent i = new Intent(Intent.ACTION_VIEW, UserTable.buildSearchUri(mQuery));
				Bundle args = BaseFragmentActivity.intentToFragmentArguments(i);
				// Example: the query "ann" gives a title of the searched_for string, then "
				// 'ann'".
				args.putString("TITLE", WelreTorApplication.getInstance().getString(R.string.searched_for)+" '"+mQuery+"'");
				mFragment.setArguments(args);

				getSupportFragmentManager().beginTransaction()
				.replace(R.id.root_container, mFragment,"Search")
				.commit();
			}
		} else {
			finish();
		}
		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because onCreatePane reads getIntent(); without it the old query
		// would be searched again.
		setIntent(intent);
		onCreatePane();
	}
}
