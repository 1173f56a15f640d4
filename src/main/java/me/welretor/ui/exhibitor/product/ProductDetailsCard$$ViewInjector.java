/*
 * Binds the six views of a ProductDetailsCard by finding each required id in the source and
 * casting it to the field's declared type. The six are the default image, image pager, page
 * counter, request-info button, name and description. reset sets all six back to null.
 */
package me.welretor.ui.exhibitor.product;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.ColoredButton;

public class ProductDetailsCard$$ViewInjector {
  /**
   * Every id must exist in the inflated layout, or the lookup for that field fails. The order of
   * the lookups does not matter.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.exhibitor.product.ProductDetailsCard target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_card_details_pager_default_image, "field 'mDefaultImage'");
    target.mDefaultImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.product_card_details_image_pager, "field 'mImagesPager'");
    target.mImagesPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.product_card_details_page_counter, "field 'mImagesCounter'");
    target.mImagesCounter = (TextView) view;
    view = finder.findRequiredView(source, R.id.product_card_details_request_info, "field 'mRequestInfo'");
    target.mRequestInfo = (ColoredButton) view;
    view = finder.findRequiredView(source, R.id.product_card_details_name, "field 'mName'");
    target.mName = (TextView) view;
    view = finder.findRequiredView(source, R.id.product_card_details_description, "field 'mDescription'");
    target.mDescription = (TextView) view;
  }

  public static void reset(me.welretor.ui.exhibitor.product.ProductDetailsCard target) {
    target.mDefaultImage = null;
    target.mImagesPager = null;
    target.mImagesCounter = null;
    target.mRequestInfo = null;
    target.mName = null;
    target.mDescription = null;
  }
}
