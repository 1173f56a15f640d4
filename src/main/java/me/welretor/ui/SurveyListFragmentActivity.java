/*
 * Hosts SurveyListFragment as its single pane. createIntent stores an item id under "itemId", and
 * onCreatePane passes it on, so a null or blank id lists every survey.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class SurveyListFragmentActivity extends TabFragmentActivity{
	public static final String ITEM_ID = "itemId";

	@Override
	protected Fragment onCreatePane() {
		String itemId = getIntent().getStringExtra(ITEM_ID);
		return SurveyListFragment.createFragment(itemId);
	}

	public static Intent createIntent(Context context, String itemId){
		Intent intent = new Intent(context, SurveyListFragmentActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		return intent;
	}
}
