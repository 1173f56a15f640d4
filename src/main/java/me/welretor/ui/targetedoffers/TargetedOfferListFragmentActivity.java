/*
 * Hosts a TargetedOfferListFragment, returned to the base class as its pane from onCreatePane.
 */
package me.welretor.ui.targetedoffers;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class TargetedOfferListFragmentActivity extends TabFragmentActivity {
    @Override
    protected Fragment onCreatePane() {
        return new TargetedOfferListFragment();
    }
}
