/*
 * Binds the fragment's PhotoView field to the imageview_details view in the inflated layout, and
 * clears it again in reset; findRequiredView reports a missing view as an error instead of
 * returning null.
 */
package me.welretor.ui.image.swipeable;

import android.view.View;

import butterknife.ButterKnife;

public class SwipeableImageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.image.swipeable.SwipeableImageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, me.welretor.R.id.imageview_details, "field 'mImageView'");
    target.mImageView = (uk.co.senab.photoview.PhotoView) view;
  }

  public static void reset(me.welretor.ui.image.swipeable.SwipeableImageFragment target) {
    target.mImageView = null;
  }
}
