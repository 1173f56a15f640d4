/*
 * Phone screen showing a web page in a WebSiteFragment, with the URL passed under "ARGS".
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.WebSiteFragment;

public class WebsiteFragmentActivity extends TabFragmentActivity {
	public static final String ARGS_KEY = "ARGS";
	
	public static Intent createIntent(Context context, String url) {
		Intent i = new Intent(context, WebsiteFragmentActivity.class);
		i.putExtra(ARGS_KEY, url);
		return i;
    }

	@Override
	protected Fragment onCreatePane() {
		WebSiteFragment fr = new WebSiteFragment();
		String url = this.getIntent().getStringExtra(ARGS_KEY);
		// When there is no URL, the fragment gets no arguments at all.
		if(url != null) {
			Bundle extras = new Bundle();
			extras.putString("ARGS", url);
			
			Bundle intentExtras = getIntent().getExtras();
			if(intentExtras != null) {
				// This runs after putString, so intent extras overwrite keys set above; because
				// ARGS_KEY is "ARGS", the URL itself stays the same.
				extras.putAll(intentExtras);
			}
			fr.setArguments(extras);
		}
		return fr;
	}
	
}
