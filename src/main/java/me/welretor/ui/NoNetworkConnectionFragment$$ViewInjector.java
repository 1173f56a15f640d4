/*
 * Binds NoNetworkConnectionFragment's container layout and message text view from an inflated view
 * tree into its fields, and clears both fields on reset.
 */
package me.welretor.ui;

import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;

// Generated code from Butter Knife. Do not modify!
public class NoNetworkConnectionFragment$$ViewInjector {
  /**
   * Each view is looked up as required, so a layout missing either id fails here rather than
   * later; the quoted string names the field in that failure.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.NoNetworkConnectionFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_connection_parent_layout, "field 'mContainer'");
    target.mContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.no_connection_message_textview, "field 'mErrorMessageTextView'");
    target.mErrorMessageTextView = (android.widget.TextView) view;
  }

  /**
   * Setting mContainer back to null makes the fragment's show and hide methods do nothing
   * afterwards.
   */
  public static void reset(me.welretor.ui.NoNetworkConnectionFragment target) {
    target.mContainer = null;
    target.mErrorMessageTextView = null;
  }
}
