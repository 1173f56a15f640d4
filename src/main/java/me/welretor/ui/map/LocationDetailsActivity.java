/*
 * Hosts the detail screen for a map location: createIntent packs the view model into the intent
 * and onCreate passes it to a new LocationDetailsMainFragment shown through the base activity.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.activity.TabFragmentActivity;

public class LocationDetailsActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, LocationViewModel locationViewModel){
        Intent intent = new Intent(context, LocationDetailsActivity.class);
        intent.putExtra(LocationDetailsMainFragment.LOCATION_VIEWMODEL, locationViewModel);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra key is the fragment's argument key, and the view model travels as a
        // Serializable both times.
        LocationDetailsMainFragment locationDetailsMainFragment = LocationDetailsMainFragment.createInstance((LocationViewModel) getIntent().getSerializableExtra(LocationDetailsMainFragment.LOCATION_VIEWMODEL));
        showFragment(locationDetailsMainFragment);
    }
}
