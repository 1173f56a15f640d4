/*
 * Binds the add-photo floating button of a PhotoFeedFragment for ButterKnife: inject looks up the
 * required view in the given source and casts it into the field, and reset clears that field
 * again.
 */
package me.welretor.ui.photofeed;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;

public class PhotoFeedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, me.welretor.ui.photofeed.PhotoFeedFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_feed_add_photo, "field 'mAddPhotoButton'");
    target.mAddPhotoButton = (FloatingActionButton) view;
  }

  public static void reset(me.welretor.ui.photofeed.PhotoFeedFragment target) {
    target.mAddPhotoButton = null;
  }
}
