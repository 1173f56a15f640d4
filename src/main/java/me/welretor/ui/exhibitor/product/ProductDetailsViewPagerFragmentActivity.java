/*
 * Launches ProductDetailsViewPagerFragment from an intent carrying an item id, a product id and an
 * exhibitor UID. If any of the three extras is missing, it shows an error toast and finishes
 * instead. Up navigation closes the screen.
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

public class ProductDetailsViewPagerFragmentActivity extends TabFragmentActivity {
    private static final String ARG_ITEM_ID = "itemId";
    private static final String ARG_EXHIBITOR_UID = "exhibitorUID";
    /**
     * These key strings match the fragment's ARG_ constants by value; each class declares its own
     * copy.
     */
    private static final String ARG_PRODUCT_ID = "productId";

    /**
     * Method used by other classes to create an instance of
     * {@link ProductDetailsViewPagerFragmentActivity} with an Intent.
     */
    public static Intent createIntent(Context callingClass, String itemId, String productId, String exhibitorUID) {
        // The parameter order here is item, product, exhibitor, whereas the fragment's newInstance
        // takes item, exhibitor, product. The values are matched by key in onCreate, not by
        // position.
        Intent intent = new Intent(callingClass, ProductDetailsViewPagerFragmentActivity.class);
        intent.putExtra(ARG_ITEM_ID, itemId);
        intent.putExtra(ARG_PRODUCT_ID, productId);
        intent.putExtra(ARG_EXHIBITOR_UID, exhibitorUID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String itemId;
        String productId;
        String exhibitorUID;

        Bundle intentExtras = getIntent().getExtras();
        // Only the presence of each key is checked. A key stored with a null value still passes
        // and reaches the fragment as null.
        if (intentExtras != null && intentExtras.containsKey(ARG_ITEM_ID) && intentExtras.containsKey(ARG_PRODUCT_ID) &&
                intentExtras.containsKey(ARG_EXHIBITOR_UID)) {
            itemId = intentExtras.getString(ARG_ITEM_ID);
            productId = intentExtras.getString(ARG_PRODUCT_ID);
            exhibitorUID = intentExtras.getString(ARG_EXHIBITOR_UID);
        } else {
            Toast.makeText(ProductDetailsViewPagerFragmentActivity.this,
                    getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT)
                    .show();
            ProductDetailsViewPagerFragmentActivity.this.finish();
            // Returning here keeps a finishing activity from showing the fragment or configuring
            // the action bar.
            return;
        }

        Fragment fragment = ProductDetailsViewPagerFragment.newInstance(itemId, exhibitorUID, productId);

        showFragment(fragment);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button finishes this activity rather than navigating to a parent, so
                // the user returns to whichever screen started it.
                ProductDetailsViewPagerFragmentActivity.this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
