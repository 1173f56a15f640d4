/*
 * Binds the source's crop_image_view into CropFragment's mCropImageView through findRequiredView,
 * which requires that view to exist; reset clears the field again.
 */
package me.welretor.image;

import android.view.View;

import butterknife.ButterKnife;

import com.edmodo.cropper.CropImageView;

import me.welretor.R;

public class CropFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.welretor.image.CropFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.crop_image_view, "field 'mCropImageView'");
    target.mCropImageView = (CropImageView) view;
  }

  public static void reset(me.welretor.image.CropFragment target) {
    target.mCropImageView = null;
  }
}
