/*
 * Phone screen hosting a CHyveListFragment that gets no arguments from this activity. onCreate
 * changes the action bar title only when the intent carries a non-null "TITLE".
 */
package me.welretor.ui.phone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.CHyveListFragment;

public class HyveItemsWithTimingsFragmentActivity extends TabFragmentActivity {
    
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks are needed because an intent with no extras returns a null bundle.
        if(getIntent().getExtras()!=null && getIntent().getExtras().getString("TITLE")!=null){
        	 setFlockActionBarTitle(getIntent().getExtras().getString("TITLE"));
        }
    }

    @Override
    protected Fragment onCreatePane() {
        CHyveListFragment fr = new CHyveListFragment();
        return fr;
    }

	
}
