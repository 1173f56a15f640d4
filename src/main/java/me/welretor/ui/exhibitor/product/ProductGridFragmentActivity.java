/*
 * Opens ProductGridFragment for an item id and an exhibitor UID read from the intent. If either
 * extra is absent, it shows an error toast and finishes instead. Up navigation closes the screen.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class ProductGridFragmentActivity extends TabFragmentActivity {
    private static final String ARG_ITEM_ID = "itemId";
    /**
     * These key strings match ProductGridFragment's ARG_ constants by value.
     */
    private static final String ARG_EXHIBITOR_UID = "exhibitorUID";

    /**
     * Method used by other classes to create an instance of
     * {@link ProductGridFragmentActivity} with an Intent.
     */
    public static Intent createIntent(Context callingClass, String itemId, String exhibitorUID) {
        Intent intent = new Intent(callingClass, ProductGridFragmentActivity.class);
        intent.putExtra(ARG_ITEM_ID, itemId);
        intent.putExtra(ARG_EXHIBITOR_UID, exhibitorUID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle intentExtras = getIntent().getExtras();
        // Only the presence of each key is checked here; the fragment itself also rejects a blank
        // exhibitor UID.
        if (intentExtras == null || !intentExtras.containsKey(ARG_ITEM_ID) ||
                !intentExtras.containsKey(ARG_EXHIBITOR_UID)) {
            Toast.makeText(ProductGridFragmentActivity.this,
                    getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT)
                    .show();
            ProductGridFragmentActivity.this.finish();
            // Returning here keeps a finishing activity from showing the fragment or configuring
            // the action bar.
            return;
        }

        String itemId = getIntent().getStringExtra(ARG_ITEM_ID);
        String exhibitorUID = getIntent().getStringExtra(ARG_EXHIBITOR_UID);

        Fragment fragment = ProductGridFragment.newInstance(itemId, exhibitorUID);

        showFragment(fragment);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button finishes this activity and returns to the screen that launched
                // it, such as the view-all link on ProductListCard.
                ProductGridFragmentActivity.this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
