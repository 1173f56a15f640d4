/*
 * Carries a filter's name and id as intent extras and rebuilds the exhibitor list fragment from
 * them as its only pane.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Activity used as a container for the exhibitor grid view.
 */
public class ExhibitorGridFragmentActivity extends TabFragmentActivity {

    /**
     * The extra keys are ExhibitorListFragment's own constants, so the fragment's filter mode
     * receives exactly these values.
     */
    public static Intent createExhibitorGridFragmentIntent(String filterName, String
            filterId, Context context) {

        Intent intent = new Intent(context, ExhibitorGridFragmentActivity.class);
        intent.putExtra(ExhibitorListFragment.FILTER_ID, filterId);
        intent.putExtra(ExhibitorListFragment.FILTER_NAME, filterName);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // Missing extras come back as null, which leaves the fragment out of filter mode.
        return ExhibitorListFragment.createFragment(getIntent().getStringExtra(ExhibitorListFragment
                .FILTER_NAME), getIntent().getStringExtra(ExhibitorListFragment.FILTER_ID));
    }
}
