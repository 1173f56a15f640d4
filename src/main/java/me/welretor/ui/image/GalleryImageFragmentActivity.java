/*
 * Hosts the full-screen check-in photo. createIntent packs the image URL and the check-in into the
 * intent, and onCreatePane supplies a GalleryImageFragment. onCreate restyles the action bar with
 * an up arrow, an overlay colour and no title.
 */
package me.welretor.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * Shows the photo of a check-in full screen ({@link GalleryImageFragment}); opened from the check-in's header.
 */
public class GalleryImageFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String imageUrl, ActivityFeedItem activityFeedItem) {
        Intent intent = new Intent(context, GalleryImageFragmentActivity.class);
        // The extras use the fragment's own argument constants as keys.
        intent.putExtra(GalleryImageFragment.ARG_IMAGE_URL, imageUrl);
        intent.putExtra(GalleryImageFragment.ARG_ACTIVITY_FEED_ITEM, activityFeedItem);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new GalleryImageFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.overlay_background_color));
            // The title is hidden so that only the up arrow and the like action sit over the
            // photo.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity rather than navigating to a parent. The fast fade then
            // replaces the default exit animation.
            finish();
            overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
