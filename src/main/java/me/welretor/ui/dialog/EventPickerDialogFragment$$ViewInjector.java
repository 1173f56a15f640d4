/*
 * Binds the progress indicator of EventPickerDialogFragment: inject finds
 * R.id.event_picker_progress in the source and stores it in the target's field, and reset clears
 * that field.
 */
package me.welretor.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.progressindicatorfab.FabProgressIndicatorView;

public class EventPickerDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.dialog.EventPickerDialogFragment target, Object source) {
    View view;
        
    view = finder.findRequiredView(source, R.id.event_picker_progress, "field 'mFabProgressIndicatorView'");
    target.mFabProgressIndicatorView = (FabProgressIndicatorView) view;
  }

  public static void reset(me.welretor.ui.dialog.EventPickerDialogFragment target) {
    target.mFabProgressIndicatorView = null;
  }
}
