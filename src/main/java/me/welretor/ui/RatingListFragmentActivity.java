/*
 * Hosts a RatingListFragment for an Item passed in the intent extras under
 * RatingListFragment.ITEM, and sets the title to the item's name. If no item is present, the
 * activity finishes immediately. The action bar's home/up button closes it.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Item;

public class RatingListFragmentActivity extends TabFragmentActivity{

	public static Intent createIntent(Context context, Item item){
		Intent intent = new Intent(context, RatingListFragmentActivity.class);
		intent.putExtra(RatingListFragment.ITEM, item);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The extras may be null or lack the key, and both cases end the activity instead of
		// showing a list.
		if(bundle!=null && bundle.containsKey(RatingListFragment.ITEM)){
			Item item = (Item) bundle.getSerializable(RatingListFragment.ITEM);
			Fragment f = RatingListFragment.createFragment(item);
			showFragment(f);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(item.getName());
		} else{
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=false;
		// Home/up simply finishes this activity, returning to whatever screen launched it.
		if(item.getItemId()==android.R.id.home){
			finish();
			handled=true;
		} else {
			handled=super.onOptionsItemSelected(item);
		}
		return handled;
	}

}
