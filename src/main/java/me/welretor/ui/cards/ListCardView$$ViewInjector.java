/*
 * Binds the root, header, title, subtitle, view-all header and footer views of a ListCardView by
 * resource id, and clears them again.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class ListCardView$$ViewInjector {
  /**
   * Every lookup goes through the given finder against source and is required, so a layout missing
   * any of these ids fails here rather than on first use. The quoted field name labels that
   * failure.
   */
  public static void inject(ButterKnife.Finder finder, ListCardView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_card_view_root, "field 'mRootLinearLayout'");
    target.mRootLinearLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.list_card_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.list_card_subtitle, "field 'mSubtitle'");
    target.mSubtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.list_card_view_all, "field 'mViewAllHeader'");
    target.mViewAllHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.list_card_header, "field 'mListCardHeader'");
    target.mListCardHeader = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.list_card_footer, "field 'mViewAllFooter'");
    target.mViewAllFooter = (TextView) view;
  }

  /**
   * Sets every bound field back to null so the card stops referencing its views.
   */
  public static void reset(ListCardView target) {
    target.mRootLinearLayout = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mViewAllHeader = null;
    target.mListCardHeader = null;
    target.mViewAllFooter = null;
  }
}
