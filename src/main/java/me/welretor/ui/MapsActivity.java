/*
 * Builds intents that open the map on an item or on a booth, each id in its own extra, and turns
 * that extra into a MapsFragment when the tabbed activity asks for its pane.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.map.MapsFragment;

/**
 * The venue map, focused on an item's location ("ARGS": route dd://map/&lt;itemId&gt;, a targeted offer's
 * exhibitor) or on a booth.
 */
public class MapsActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(BaseFragment.ARGS, itemId);
        return intent;
    }

    public static Intent createIntentByboothId(Context context, String boothId) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(MapsFragment.BOOTH_ID_TO_FOCUS, boothId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Intent intent = getIntent();
        // The booth extra is checked first, so an intent with both extras focuses the booth; with
        // neither, createInstance gets a null item id.
        if (intent.hasExtra(MapsFragment.BOOTH_ID_TO_FOCUS)) {
            return MapsFragment.createInstanceForBoothId(intent.getStringExtra(MapsFragment.BOOTH_ID_TO_FOCUS));
        }
        return MapsFragment.createInstance(intent.getStringExtra(BaseFragment.ARGS));
    }
}
