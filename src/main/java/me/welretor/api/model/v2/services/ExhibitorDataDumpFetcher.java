package me.welretor.api.model.v2.services;

import android.content.Context;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * This class is responsible for fetching data from our Exhibitor data dump API.
 */

public class ExhibitorDataDumpFetcher {

    /**
     * Fetches all the data.  This will only fetch for Events that are Exhibitor sync enabled.
     */
    public static void fetchDump() {

        Context appContext = WelreTorApplication.getInstance();

        // The sync setting is checked before the timer, so the timer is consulted only for events
        // with exhibitor sync enabled. A null context skips the fetch without logging.
        if (appContext != null && isExhibitorDataSyncEnabled()) {
            if (ApiTimer.shouldUpdate(ApiTimer.TimedApi.EXHIBITOR_DATA_DUMP)) {
                ServerApi.getExhibitorDataDump();
            } else {
                DDLog.d(LogUtils.getTag(ExhibitorDataDumpFetcher.class), "skipping for now");
            }
        }
    }

    /**
     * Checks the exhibitor data sync setting in CloudConfig settings to determine if this
     * event should fetch exhibitor data dumps.
     *
     * @return True if exhibitor data sync is enabled, false otherwise
     */
    public static boolean isExhibitorDataSyncEnabled() {

        // If the setting is absent, false is used, so sync stays off unless the config turns it
        // on.
        return CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance().getApplicationContext(), CloudConfigSetting.ENABLE_EXHIBITOR_DATA_SYNC, false);
    }
}
