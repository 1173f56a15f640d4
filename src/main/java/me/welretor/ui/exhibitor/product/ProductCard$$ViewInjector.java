/*
 * Binds a ProductCard's image view and name text view by looking up each required view id in the
 * source and casting it to the field's type; reset sets both fields back to null.
 */
package me.welretor.ui.exhibitor.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class ProductCard$$ViewInjector {
  /**
   * The quoted field name goes with each lookup so that a missing id can be reported against the
   * field it was meant for.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.exhibitor.product.ProductCard target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_card_image, "field 'mImageView'");
    target.mImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.product_card_text, "field 'mNameTextView'");
    target.mNameTextView = (TextView) view;
  }

  public static void reset(me.welretor.ui.exhibitor.product.ProductCard target) {
    target.mImageView = null;
    target.mNameTextView = null;
  }
}
