/*
 * Hosts a single LeadDetailsFragment. createIntent packs the lead id and id type as extras;
 * onCreate reads them back, builds the fragment from them and shows it. The home menu item closes
 * the activity.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class LeadDetailsFragmentActivity extends TabFragmentActivity {

    private static final String ARG_LEAD_ID = "leadId";
    private static final String ARG_TYPE_ID = "idType";

    /**
     * The extra keys must stay equal to those read in onCreate. idType should be one of
     * LeadDetailsFragment's IdType constants.
     */
    public static Intent createIntent(Context context, final String id, @LeadDetailsFragment.IdType final int idType) {
        final Intent intent = new Intent(context, LeadDetailsFragmentActivity.class);
        intent.putExtra(ARG_LEAD_ID, id);
        intent.putExtra(ARG_TYPE_ID, idType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        // Missing extras show an error toast and finish the activity. The lines below still run,
        // so in that case leadId is null and typeId is -1.
        if (extras == null || !extras.containsKey(ARG_LEAD_ID) || !extras.containsKey(ARG_TYPE_ID)) {
            Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            finish();
        }
        final String leadId = getIntent().getStringExtra(ARG_LEAD_ID);
        // Defaults to -1 when the extra is absent, which is neither IdType value.
        final int typeId = getIntent().getIntExtra(ARG_TYPE_ID, -1);

        final Fragment fragment = LeadDetailsFragment.newInstance(leadId, typeId);
        showFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retVal = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(menuItem);
        }
        return retVal;
    }
}
