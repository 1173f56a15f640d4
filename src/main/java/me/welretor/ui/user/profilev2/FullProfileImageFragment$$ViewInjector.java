/*
 * Binds the view with id gallery_image_view to FullProfileImageFragment.mImageView.
 */
package me.welretor.ui.user.profilev2;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import me.welretor.R;

public class FullProfileImageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.user.profilev2.FullProfileImageFragment target, Object source) {
    View view;
    // findRequiredView throws when the layout lacks this view, naming the field in the message.
    view = finder.findRequiredView(source, R.id.gallery_image_view, "field 'mImageView'");
    target.mImageView = (ImageView) view;
  }

  /**
   * reset drops the view reference.
   */
  public static void reset(me.welretor.ui.user.profilev2.FullProfileImageFragment target) {
    target.mImageView = null;
  }
}
