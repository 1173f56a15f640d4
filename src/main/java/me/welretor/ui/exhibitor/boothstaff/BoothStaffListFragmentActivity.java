/*
 * Hosts a BoothStaffListFragment for the item id passed in the launching intent. createIntent and
 * onCreate share the "itemId" extra key. A missing extra shows an error toast and calls finish.
 * The up button also closes the activity.
 */
package me.welretor.ui.exhibitor.boothstaff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class BoothStaffListFragmentActivity extends TabFragmentActivity{

    private static final String ARG_ITEM_ID = "itemId";

    /**
     * Builds the only intent form onCreate expects, with the exhibitor item id under "itemId".
     */
    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, BoothStaffListFragmentActivity.class);
        intent.putExtra(ARG_ITEM_ID, itemId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle and a missing key are treated alike, with an error toast and
        // finish.
        if (extras == null || !extras.containsKey(ARG_ITEM_ID)) {
            Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            finish();
        }
        String itemId = getIntent().getStringExtra(ARG_ITEM_ID);
        Fragment fragment = BoothStaffListFragment.newInstance(itemId);
        showFragment(fragment);
        // Shows the up arrow in the action bar; onOptionsItemSelected treats it as a close.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        int id = item.getItemId();
        // Home finishes this activity, returning to whatever screen launched it, and other items
        // go to the superclass.
        if(id==android.R.id.home){
            finish();
            consumed = true;
        } else{
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
}
