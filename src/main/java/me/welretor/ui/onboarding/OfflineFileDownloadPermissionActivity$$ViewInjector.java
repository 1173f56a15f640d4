/*
 * Binds the permission screen's two buttons to the activity's fields and wires the cancel button's
 * click to cancelFileDownload; reset sets both fields back to null.
 */
package me.welretor.ui.onboarding;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.ColoredButton;

public class OfflineFileDownloadPermissionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OfflineFileDownloadPermissionActivity target, Object source) {
    View view;
    // The field and method names passed here are the description findRequiredView gets for a
    // missing view.
    view = finder.findRequiredView(source, me.welretor.R.id.offline_file_download_cancel, "field 'mDownloadCancelButton' and method 'cancelFileDownload'");
    target.mDownloadCancelButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(


          android.view.View p0
        ) {
          target.cancelFileDownload();
        }
      });
    view = finder.findRequiredView(source, me.welretor.R.id.offline_file_download_enable, "field 'mDownloadEnableButton'");
    target.mDownloadEnableButton = (ColoredButton) view;
  }

  public static void reset(OfflineFileDownloadPermissionActivity target) {
    target.mDownloadCancelButton = null;
    target.mDownloadEnableButton = null;
  }
}
