/*
 * Phone screen whose only pane is a new PhotoFeedFragment, created without arguments.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.photofeed.PhotoFeedFragment;

public class PhotoFeedFragmentActivity extends TabFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new PhotoFeedFragment();
    }

}
