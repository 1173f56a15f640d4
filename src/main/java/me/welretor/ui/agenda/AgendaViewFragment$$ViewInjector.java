/*
 * Binds the views of AgendaViewFragment's inflated layout to its annotated fields, and later
 * clears them. inject looks up six views by resource id in the given source and casts each one to
 * its field's type. reset sets the same six fields back to null, so the fragment drops its view
 * references.
 */
package me.welretor.ui.agenda;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.TitlePageIndicator;

public class AgendaViewFragment$$ViewInjector {
  /**
   * Every lookup is required. The quoted text names the target field for the error raised when the
   * id is not found in source. A view of another class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.agenda.AgendaViewFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'mPageIndicator'");
    target.mPageIndicator = (TitlePageIndicator) view;
    view = finder.findRequiredView(source, R.id.loading_agenda_progressBar, "field 'mLoadingIndicator'");
    target.mLoadingIndicator = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.loading_agenda_empty, "field 'mEmptyView'");
    target.mEmptyView = (TextView) view;
    view = finder.findRequiredView(source, R.id.agenda_now_button, "field 'mNowButton'");
    target.mNowButton = (me.welretor.ui.agenda.AgendaNowButton) view;
    view = finder.findRequiredView(source, R.id.agenda_container, "field 'mAgendaContainer'");
    target.mAgendaContainer = view;
  }

  public static void reset(me.welretor.ui.agenda.AgendaViewFragment target) {
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mLoadingIndicator = null;
    target.mEmptyView = null;
    target.mNowButton = null;
    target.mAgendaContainer = null;
  }
}
