/*
 * Hosts the wayfinding screen. createIntent packs both booths and the level id into extras under
 * the fragment's keys. onCreate reads them back and either shows an error and finishes when a
 * booth is missing, or shows the fragment built from them. The action bar's home button is set up
 * to close the screen.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class WayfindingMapFragmentActivity extends TabFragmentActivity {


    /**
     * LocationViewModel is put as a Serializable extra; the list stored under ALL_BOOTHS_KEY is
     * always empty here.
     */
    public static Intent createIntent(Context context,
                                      LocationViewModel from, LocationViewModel to, String levelId) {
        Intent intent = new Intent(context, WayfindingMapFragmentActivity.class);
        intent.putExtra(WayfindingMapFragment.FROM_BOOTH_KEY, from);
        intent.putExtra(WayfindingMapFragment.TO_BOOTH_KEY, to);
        ArrayList<LocationViewModel> booths = new ArrayList<LocationViewModel>();
        intent.putExtra(WayfindingMapFragment.ALL_BOOTHS_KEY, booths);
        intent.putExtra(WayfindingMapFragment.LEVEL_ID_KEY, levelId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);

        LocationViewModel from = (LocationViewModel)getIntent().getSerializableExtra(WayfindingMapFragment.FROM_BOOTH_KEY);
        LocationViewModel to = (LocationViewModel)getIntent().getSerializableExtra(WayfindingMapFragment.TO_BOOTH_KEY);
        String levelId = getIntent().getStringExtra(WayfindingMapFragment.LEVEL_ID_KEY);

        // finish only schedules the close, so the title and action bar setup below still run on
        // this path.
        if (from == null || to == null) {
            Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Fragment fragment = WayfindingMapFragment.createInstance(from, to, levelId);
            showFragment(fragment);
        }

        // A null title leaves the action bar without a title.
        setTitle(null);

        getSupportActionBar().setHomeButtonEnabled(true);
        //used so that when the back button is clicked, the activity can go back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button just finishes this activity, returning to whichever screen started it.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
