/*
 * Asks the user whether offline file downloads are allowed. Either button disables both buttons,
 * marks the screen as seen, stores the choice and finishes with RESULT_OK. Accepting also starts
 * the download service when the cloud setting allows it. onStop and onResume report background and
 * foreground changes to the metric session.
 */
package me.welretor.ui.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.ColoredButton;

public class OfflineFileDownloadPermissionActivity extends AppCompatActivity {
    protected MetricSessionHandler mMetricSessionHandler;
    @InjectView(R.id.offline_file_download_cancel)
    Button mDownloadCancelButton;
    @InjectView(R.id.offline_file_download_enable)
    ColoredButton mDownloadEnableButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMetricSessionHandler = MetricSessionHandler.getInstance(this);

        setContentView(R.layout.offline_file_download_permission);
        ButterKnife.inject(this);

        mDownloadEnableButton.setTypeFace(Typeface.create(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL));

        // The enable button gets its label, primary color and click handler through setData rather
        // than @OnClick.
        mDownloadEnableButton.setData(getString(R.string.offline_files_download_now), UIUtils.getPrimaryColor(this), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableOfflineFileDownloads();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The session is told only when the whole app has gone to the background, not on every
        // stop.
        if (Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMetricSessionHandler.onAppReturnedToForeground();
    }

    private void enableOfflineFileDownloads() {
        // Disables buttons as to not fire multiple downloads in a row.
        mDownloadCancelButton.setEnabled(false);
        mDownloadEnableButton.setEnabled(false);

        // Flags that we've spent the user's time already, and that they indeed allow for file downloads
        StateManager.setOfflineFilesDownloadPermissionScreenSeen(this, true);
        StateManager.setOfflineFilesDownloadAllowedByUser(this, true);

        // The setting defaults to false here, so even after the user agrees, downloads start only
        // when the setting is enabled.
        if (CloudConfigFileManager.isSettingEnabled(this, CloudConfigSetting.ENABLE_OFFLINE_FILES_DOWNLOAD, false)) {
            // Kicks off file downloads
            DownloadFileService.startFileDownloadService(this);
        }

        // RESULT_OK is returned for both choices; the stored flag carries the user's answer.
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.offline_file_download_cancel)
    void cancelFileDownload() {
        // Disables buttons as to not fire multiple downloads in a row.
        mDownloadCancelButton.setEnabled(false);
        mDownloadEnableButton.setEnabled(false);

        // Flags that we've spent the user's time already, and that they don't want downloads
        StateManager.setOfflineFilesDownloadPermissionScreenSeen(this, true);
        StateManager.setOfflineFilesDownloadAllowedByUser(this, false);

        setResult(RESULT_OK);
        finish();
    }
}
