/*
 * Binds the fragment's ProductDetailsCard by finding its required id in the given root view and
 * casting it; reset sets the field back to null.
 */
package me.welretor.ui.exhibitor.product;

import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;

public class ProductDetailsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.exhibitor.product.ProductDetailsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.product_card_details, "field 'mProductDetailsCard'");
    target.mProductDetailsCard = (ProductDetailsCard) view;
  }

  public static void reset(me.welretor.ui.exhibitor.product.ProductDetailsFragment target) {
    target.mProductDetailsCard = null;
  }
}
