/*
 * Hosts CollateralListFragment for one item and exhibitor. createIntent stores both IDs as extras,
 * onCreate reads them back and shows the fragment built by newInstance, and the action bar's home
 * button finishes the activity.
 */
package me.welretor.ui.exhibitor.collateral;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class CollateralListFragmentActivity extends TabFragmentActivity {

    /**
     * These keys must match between createIntent and the checks in onCreate. They equal the
     * fragment's argument keys but are separate constants.
     */
    private static final String ARG_ITEM_ID = "itemId";
    private static final String ARG_EXHIBITOR_UID = "exhibitorUID";

    public static Intent createIntent(Context context, String itemId, String exhibitorUID) {
        Intent intent = new Intent(context, CollateralListFragmentActivity.class);
        intent.putExtra(ARG_ITEM_ID, itemId);
        intent.putExtra(ARG_EXHIBITOR_UID, exhibitorUID);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        // Missing extras show an error toast and finish the activity.
        if (b == null || !b.containsKey(ARG_ITEM_ID) || !b.containsKey(ARG_EXHIBITOR_UID)) {
            Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            finish();
        }

        String itemId = getIntent().getStringExtra(ARG_ITEM_ID);
        String exhibitorUID = getIntent().getStringExtra(ARG_EXHIBITOR_UID);
        Fragment f = CollateralListFragment.newInstance(itemId, exhibitorUID);
        showFragment(f);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The up button returns by finishing this activity rather than navigating to a parent;
            // every other item goes to the superclass.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
