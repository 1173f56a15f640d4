/*
 * Phone screen showing a MicroAppErrorFragment for a given route. createIntent stores the route
 * under "invalidddurl", and newInstance gives the fragment a copy of all intent extras as its
 * arguments.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.MicroAppErrorFragment;

public class MicroAppErrorFragmentActivity extends TabFragmentActivity {
	
	public static Intent createIntent(Context context, String route) {
		Intent i = new Intent(context, MicroAppErrorFragmentActivity.class);
		i.putExtra("invalidddurl", route);
		return i;
	}

	@Override
	protected Fragment onCreatePane() {
		return newInstance();
	}
	
	private Fragment newInstance(){
		MicroAppErrorFragment fr = new MicroAppErrorFragment();
		Bundle extras = new Bundle(getIntent().getExtras());
		fr.setArguments(extras);
		return fr;
	}
}
