/*
 * Shows a progress dialog fragment while DataManager prepares the event passed in the launching
 * intent, and returns RESULT_OK once the dialog's progress animation completes. onCreate reads the
 * event. onPostCreate shows the dialog and starts the download only after the dialog reports it is
 * visible. DataManager then reports back through the ProgressListener methods. Any error clears
 * event data and restarts the onboarding flow instead of returning a result.
 */
package me.welretor.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import me.welretor.WelreTorApplication;
import me.welretor.gcm.GcmUtils;
import me.welretor.model.Admin;
import me.welretor.progressindicatorfab.FabProgressIndicatorView;
import me.welretor.ui.dialog.EventPickerDialogFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public class ConfigDownloadActivity extends AppCompatActivity implements DataManager.ProgressListener {
    public final static String EVENT = "event";

    public final static String EVENT_PICKER_DIALOG_TAG = "event_picker";
    private Admin mCurrentlySelectedEvent;

    private EventPickerDialogFragment mEventPickerDialogFragment;

    private DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataManager = new DataManager(this, this);

        // Without extras there is no event to download, so the activity goes straight to the error
        // path.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCurrentlySelectedEvent = (Admin) bundle.getSerializable(EVENT);
        } else {
            DDLog.e("No event sent");
            onError(null);
        }

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The download starts from the visibility callback, so the first progress update reaches a
        // dialog that is already shown.
        ensureFragment(new EventPickerDialogFragment.EventPickerDialogVisibilityListener() {
            @Override
            public void onEventPickerDialogVisible() {
                // show ProgressIndicatorFab
                setProgress(ProgressStep.START);

                // start download
                dataManager.startDownload(mCurrentlySelectedEvent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        GcmUtils.closeDialog();
        super.onDestroy();
    }

    /**
     * Back presses are ignored, so the screen ends only through the animation callback or onError.
     */
    @Override
    public void onBackPressed() {
        // no-op
    }

    @Override
    public void setProgress(ProgressStep progressStep) {
        // Recreates and shows the dialog if it was dismissed or never added; a dialog created here
        // gets a null visibility listener, so it does not start a second download.
        ensureFragment(null);

        mEventPickerDialogFragment.setProgress(progressStep.getProgress(), progressStep.getProgressIcon());

        // Once assets are downloaded, the dialog is recoloured with the app's primary color.
        if (ProgressStep.ASSET_DOWNLOAD_COMPLETE.equals(progressStep)) {
            mEventPickerDialogFragment.setBrandColor(UIUtils.getPrimaryColor(this));
        }
    }

    @Override
    public void setProgress(float progress) {
        ensureFragment(null);

        mEventPickerDialogFragment.setProgress(progress);
    }

    @Override
    public void onError(Exception e) {
        // The exception argument is not used; every error clears event data and relaunches
        // onboarding.
        WelreTorApplication.getInstance().clearEventData(true);

        Intent intent = OnboardingFlowActivity.createIntent(this);
        startActivity(intent);
        finish();
    }

    private void dismissProgressIndicatorFragment() {
        if (mEventPickerDialogFragment != null && mEventPickerDialogFragment.isAdded()) {
            mEventPickerDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Only creates a fragment when none is added, and the listener passed in takes effect only for
     * a newly created one.
     */
    private void ensureFragment(EventPickerDialogFragment.EventPickerDialogVisibilityListener eventPickerDialogVisibilityListener) {
        if (mEventPickerDialogFragment == null || !mEventPickerDialogFragment.isAdded()) {
            mEventPickerDialogFragment = new EventPickerDialogFragment();
            mEventPickerDialogFragment.setEventPickerDialogVisibilityListener(eventPickerDialogVisibilityListener);
            mEventPickerDialogFragment.show(getSupportFragmentManager(), EVENT_PICKER_DIALOG_TAG);
            // The end of the progress animation is the success exit: dismiss the dialog, report
            // RESULT_OK, finish.
            mEventPickerDialogFragment.setAnimationCompletedListener(new FabProgressIndicatorView.AnimationCompleteListener() {
                @Override
                public void onAnimationCompleted() {
                    dismissProgressIndicatorFragment();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
