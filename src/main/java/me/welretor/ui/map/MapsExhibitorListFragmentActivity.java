/*
 * Hosts the location search list fragment and picks its mode from the launching intent. A
 * LocationViewModel extra under "excludedBoothIdKey" gives the fragment the level-filtered mode,
 * and without it the fragment lists all locations. The Up button closes the activity.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class MapsExhibitorListFragmentActivity extends TabFragmentActivity {

    public static Intent createMapsExhibitorFragmentIntent(Context context, LocationViewModel booth){
        Intent mapsIntent = new Intent(context, MapsExhibitorListFragmentActivity.class);
        // Uses the same key that onCreate reads back and that the fragment checks to enter
        // filtered mode.
        mapsIntent.putExtra("excludedBoothIdKey", booth);
        return mapsIntent;
    }

    public static Intent createMapsExhibitorFragmentIntent(Context context){
        Intent mapsIntent = new Intent(context, MapsExhibitorListFragmentActivity.class);
        return mapsIntent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapLocationSearchListFragment fragment;

        //check if we are in screen LEVEL: filtered mode with boothId
        if(getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getSerializable("excludedBoothIdKey") != null) {
            LocationViewModel locationViewModel = (LocationViewModel) getIntent().getExtras().getSerializable("excludedBoothIdKey");
            fragment = MapLocationSearchListFragment.createInstance(locationViewModel);
        } else {
            fragment = MapLocationSearchListFragment.createInstance();
        }

        showFragment(fragment);
        setTitle(R.string.location_list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (Up) item finishes this activity rather than navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
