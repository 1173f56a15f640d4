/*
 * Hosts an item-update screen inflated from update_fragment_container, with an up button and no
 * title in the action bar. The two createIntent overloads set different extras: a whole Item under
 * "item", or just an id under "itemid". Activity results are passed on to whichever fragment sits
 * in root_container.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Item;

public class UpdateFragmentActivity extends TabFragmentActivity{
	
	public static Intent createIntent(Context context, Item item){
		Intent updateItemIntent = new Intent(context, UpdateFragmentActivity.class);
		updateItemIntent.putExtra("item", item);
		return updateItemIntent;
	}
	
	public static Intent createIntent(Context context, String itemId){
		Intent updateItemIntent = new Intent(context, UpdateFragmentActivity.class);
		updateItemIntent.putExtra("itemid", itemId);
		return updateItemIntent;
	}

	@Override
	protected int getLayoutToInflate()
	{
		return R.layout.update_fragment_container;
	}
	
	@Override
	protected void onCreate(Bundle args) {
		super.onCreate(args);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
        // A fragment must already be in root_container when a result arrives, because the lookup
        // is used without a null check.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
