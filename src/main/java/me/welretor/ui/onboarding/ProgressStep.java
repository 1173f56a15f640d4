/*
 * Fixed steps of a progress display, each pairing a completion percentage with an indicator icon.
 * In declared order the percentages rise from 0 at START through 10, 30 and 80 to 100 at COMPLETE.
 */
package me.welretor.ui.onboarding;

import android.support.annotation.DrawableRes;

import me.welretor.R;

public enum ProgressStep {

    START(0f, R.drawable.ic_refresh_indicator),
    OLD_CLEANUP_COMPLETE(10f, R.drawable.ic_linking_indicator),
    LINK_USER_COMPLETE(30f, R.drawable.ic_downloading_indicator),
    ASSET_DOWNLOAD_COMPLETE(80f, R.drawable.ic_event_data_indicator),
    COMPLETE(100f, R.drawable.ic_check_indicator);

    private float progress;
    @DrawableRes
    private int progressIcon;

    ProgressStep(float progress, @DrawableRes int icon) {
        this.progress = progress;
        this.progressIcon = icon;
    }

    public float getProgress() {
        return progress;
    }

    public int getProgressIcon() {
        return progressIcon;
    }
}
