/*
 * Fetches the selected event's app configuration from the server, decides whether the config and
 * its asset package need refreshing, and reports the outcome through a listener. downloadConfig
 * asks the server, and handleAppConfigDownloadSuccess either reports success at once when nothing
 * is newer, or rebuilds the grid menu, stores config, colors and dates in StateManager, and starts
 * the asset zip service. That service reports progress, failure and completion back through
 * DownloadReceiver, which passes them to the listener. shouldDownloadConfig is a separate check
 * callers use before starting, based on network, stored flags, app version and config age.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestFabIndicatorCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.bottombar.TabConfig;
import me.welretor.gcm.GcmUtils;
import me.welretor.model.Admin;
import me.welretor.model.Colors;
import me.welretor.model.Grid;
import me.welretor.model.MicroAppsProperty;
import me.welretor.model.Url;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

import org.apache.commons.lang3.StringUtils;

public class ConfigAndAssetsDownloader {
    public static final String DD_ACTIVITY_FEED = "dd://activityfeed/";
    /**
     * Target indexes in the grid list: activity feed goes first, notifications second and the more
     * menu fifth (clamped to the list size).
     */
    private static final int ACTIVITY_MENU_POSITION = 0;
    /**
     * Thirty minutes, 30 * 60 * 1000 = 1,800,000 ms, after which a stored config counts as old in
     * isConfigOld.
     */
    private static final long OLD_CONFIG_MILLISECONDS = 30 * 60 * 1000;
    private static final long OLD_CONFIG_MILLISECONDS_DEBUG = 1 * 60 * 1000; //1 minute
    private static final int MORE_MENU_POSITION = 4;
    private static final String DD_NOTIFICATIONS = "dd://notifications/";
    private static final String DD_MORE = "dd://more/";
    private static final int NOTIFICATION_POSITION = 1;

    public static void downloadConfig(final AppCompatActivity context, final ConfigAndAssetsDownloadListener listener) {
        final Admin event = EventConfigManager.getInstance(context).getEventConfig();
        ServerApi.getAppConfigV2(event.getId(), new NetworkRequestFabIndicatorCallback<List<Admin>>(context) {
            @Override
            public void onResult(ApiResponse<List<Admin>> response) {
                // this.context is the context held by the callback, which was built from the
                // activity passed in.
                handleAppConfigDownloadSuccess(response, this.context, event, listener);
            }

            @Override
            public void onError(ResponseException e) {
                DDLog.e("Problems Downloading Config", e);
                listener.onConfigDownloadError();
            }
        });
    }

    /**
     * Returns false without network or a selected event with a non-blank id. A missing
     * configuration forces true, as does any failed check among config flag, assets flag, app
     * update and age. When every check passes, it returns true only if the event's updated time is
     * later than the stored config date. Example: config fetched 10 minutes ago, assets present,
     * same app version, equal dates, so false.
     */
    public static boolean shouldDownloadConfig(Context context) {
        boolean downloadConfig = false;
        if (WelreTorApplication.getInstance().checkNetworkService()) {
            Admin selectedEvent = EventConfigManager.getInstance(context).getEventConfig();
            if (selectedEvent != null && !StringUtils.isBlank(selectedEvent.getId())) {
                if (selectedEvent.getConfiguration() == null) {
                    downloadConfig = true;
                } else if (StateManager.isConfigDownloaded(context) && StateManager.isAssetsDownloaded(context) && !isAppUpdated(context) && !isConfigOld(context, selectedEvent)) {
                    if (selectedEvent.getUpdated().getTime() > StateManager.getUpdatedConfigDate(context).getTime()) {
                        downloadConfig = true;
                    }
                } else {
                    downloadConfig = true;
                }
            }
        }
        return downloadConfig;
    }


    /**
     * Receives results from the asset service and forwards them to the listener, which is dropped
     * after the first error or the finish so it hears at most one outcome.
     */
    private static class DownloadReceiver extends ResultReceiver {
        private ConfigAndAssetsDownloadListener mListener;
        /**
         * Latches a failure so a later finished code does not mark assets as downloaded.
         */
        private boolean mHasError = false;
        private String mAssetsUrl;

        public DownloadReceiver(Handler handler, String assetsUrl, ConfigAndAssetsDownloadListener listener) {
            super(handler);
            mAssetsUrl = assetsUrl;
            mListener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                // download in progress
                case 1: {
                    Integer progress = resultData.getInt("progress");
                    if (mListener != null) {
                        mListener.onConfigDownloadProgress(progress);
                    }
                    break;
                }
                // download failed
                case 2: {
                    // Uses the application instance as context, so the toast does not depend on
                    // the activity that started the download.
                    Toast.makeText(WelreTorApplication.getInstance(), R.string.error_downloading_assets, Toast.LENGTH_SHORT).show();
                    mHasError = true;
                    if (mListener != null) {
                        mListener.onConfigDownloadError();
                        // Clearing the listener stops any later progress or success callback for
                        // this download.
                        mListener = null;
                    }
                    break;
                }

                // download finished
                case 3:
                    if (!mHasError) {
                        // Stores the URL with the flag so shouldDownloadAssets can spot a changed
                        // package next time.
                        StateManager.setAssetsDownloaded(WelreTorApplication.getInstance(), true, mAssetsUrl);
                        if (mListener != null) {
                            mListener.onConfigDownloadSuccess();
                        }
                        mListener = null;
                    }
                    break;
            }
        }
    }

    private static void handleAppConfigDownloadSuccess(final ApiResponse<List<Admin>> response, final Context context, final Admin event, final ConfigAndAssetsDownloadListener listener) {
        List<Admin> result = response.getValue();
        // Saved on every response; isAppUpdated compares the running version against this value.
        StateManager.updateAppVersion(context, GcmUtils.getAppVersion(context));
        if (result != null && !result.isEmpty()) {
            // The sync key combines the onboarding activity's simple class name with the first
            // result's id.
            StateManager.setSyncTime(context, OnboardingFlowActivity.class.getSimpleName() + result.get(0).getId());
            // Only the first result is used. If the stored config date is equal to or later than
            // its updated time and assets are present, nothing is saved and success is reported
            // straight away.
            if (StateManager.getUpdatedConfigDate(context).getTime() >= result.get(0).getUpdated().getTime() && StateManager.isAssetsDownloaded(context)) {
                listener.onConfigDownloadSuccess();
            } else {
                // Records the download time that isConfigOld later reads for this event.
                StateManager.setConfigDownloadedAt(context, event);
                Admin admin = result.get(0);
                // The grid is rearranged before saving so the stored config already holds the
                // activity, notifications and more entries.
                arrangeGridItems(context, admin);
                boolean success = saveConfig(context, admin);
                StateManager.setConfigDownloaded(context, success);

                if (admin.getConfiguration() != null) {
                    keepColors(context, admin.getConfiguration().getColors());
                }

                // Later compared here and in shouldDownloadConfig to detect a newer server config.
                StateManager.setUpdatedConfigDate(context, result.get(0).getUpdated());

                final String assetsUrl = admin.getAssetPackageUrl();
                // When assets are downloaded, the listener's success comes later from
                // DownloadReceiver instead of here.
                if (shouldDownloadAssets(context, assetsUrl)) {
                    downloadAssetsZip(context, assetsUrl, listener);
                } else {
                    listener.onConfigDownloadSuccess();
                }
            }
        } else {
            // A null or empty result list is treated as a failure.
            Toast.makeText(context, context.getString(R.string.generic_error_message), Toast.LENGTH_SHORT)
                    .show();
            listener.onConfigDownloadError();
        }
    }

    /**
     * Result order: activity at 0, notifications at 1, more at min(4, size). Example: one
     * non-activity item gives activity, item, notifications (size 3), so more goes to min(4, 3) =
     * 3, the end.
     */
    private static void arrangeGridItems(Context context, Admin admin) {
        if (admin.getConfiguration() != null) {
            List<Grid> gridList = admin.getConfiguration().getGrid();

            removeAboutGrid(context, gridList);

            // An existing activity-feed entry is moved to the front. Otherwise a new entry
            // pointing at the activity feed URL is created.
            Grid gridToRemove = null;
            for (Grid grid : gridList) {
                if (grid.getMicroAppsProperty().getMicroApps().equals(MicroApps.ACTIVITYFEED)) {
                    gridToRemove = grid;
                    break;
                }
            }
            if (gridToRemove != null) {
                gridList.remove(gridToRemove);
            } else {
                gridToRemove = new Grid();
                Url url = new Url();
                url.setAndroid(DD_ACTIVITY_FEED);
                gridToRemove.setUrl(url);
            }
            // The server icon is cleared in both cases and replaced by the local drawable.
            gridToRemove.setIcon(null);
            gridToRemove.setIconResource(R.drawable.activity);
            gridToRemove.setIconType(TabConfig.IconType.DD_ICON);
            gridToRemove.setTitle(context.getString(R.string.activity));
            gridList.add(ACTIVITY_MENU_POSITION, gridToRemove);

            gridList.add(NOTIFICATION_POSITION, createNotification(context));

            gridList.add(Math.min(MORE_MENU_POSITION, gridList.size()), createMoreMenu(context));

        } else {
            DDLog.e("No configuration for arrangeGridItems");
        }
    }

    /**
     * Each non-matching title before a match sets the hide flag to true. A match is removed and
     * sets it to false. With an empty list the flag is not touched.
     */
    private static void removeAboutGrid(Context context, List<Grid> gridList) {
        for (Grid grid : gridList) {
            if (grid.getTitle().equalsIgnoreCase(context.getString(R.string.app_by_welretor))) {
                gridList.remove(grid);
                StateManager.setHideByWelretorSection(context, false);
                // Leaving the loop right after remove avoids going on iterating a list that was
                // changed during a for-each loop.
                break;
            } else {
                StateManager.setHideByWelretorSection(context, true);
            }
        }
    }

    /**
     * Builds the fixed notifications tab entry with a local icon and the notifications URL.
     */
    private static Grid createNotification(Context context) {
        Grid notificationGrid = new Grid();
        notificationGrid.setTitle(context.getString(R.string.notifications));
        MicroAppsProperty microAppsProperty = new MicroAppsProperty();
        microAppsProperty.setMicroApps(MicroApps.NOTIFICATIONS);
        notificationGrid.setMicroAppsProperty(microAppsProperty);
        notificationGrid.setIconResource(R.drawable.notifications);
        notificationGrid.setIconType(TabConfig.IconType.DD_ICON);
        Url url = new Url();
        url.setAndroid(DD_NOTIFICATIONS);
        notificationGrid.setUrl(url);
        return notificationGrid;
    }

    /**
     * Builds the fixed more-menu entry, which arrangeGridItems inserts last.
     */
    private static Grid createMoreMenu(Context context) {
        Grid moreMenuGrid = new Grid();
        Url url = new Url();
        url.setAndroid(DD_MORE);
        moreMenuGrid.setUrl(url);
        moreMenuGrid.setIconResource(R.drawable.more);
        moreMenuGrid.setTitle(context.getString(R.string.more));
        moreMenuGrid.setIconType(TabConfig.IconType.DD_ICON);
        MicroAppsProperty microAppsProperty = new MicroAppsProperty();
        microAppsProperty.setMicroApps(MicroApps.MORE_MENU);
        moreMenuGrid.setMicroAppsProperty(microAppsProperty);
        return moreMenuGrid;
    }

    private static void keepColors(Context context, List<Colors> colors) {
        StateManager.setColors(colors,context);
    }

    private static boolean saveConfig(Context context, Admin admin) {
        boolean success = CloudConfigFileManager.saveConfigSettingsAndSetFlags(admin, context);
        // The current event is set even when saving reports failure; only the returned flag
        // reflects the save.
        StateManager.setCurrentEvent(context, admin);
        return success;
    }

    private static boolean shouldDownloadAssets(Context context, String assetsUrl) {
        // Short-circuit: the stored URL is read only when assets are already marked as downloaded.
        return !StateManager.isAssetsDownloaded(context) || !StateManager.getAssetsUrl(context).equals(assetsUrl);
    }

    /**
     * Example: downloaded at time T and checked at T + 31 minutes, so T + 1 minute > T and the
     * config is old.
     */
    private static boolean isConfigOld(Context context, Admin event) {
        long oldConfigTime = System.currentTimeMillis() - OLD_CONFIG_MILLISECONDS;
        long configDownloadedAt = StateManager.getConfigDownloadedAt(context, event);

        return oldConfigTime > configDownloadedAt;
    }

    private static boolean isAppUpdated(Context context) {
        // True when the installed version is higher than the one stored on the last config
        // response.
        return GcmUtils.getAppVersion(context) > StateManager.getAppVersion(context);
    }

    /**
     * The service receives the zip URL under "ZIPURL" and the receiver under
     * "CloudConfigReceiver". new Handler() binds to the calling thread's looper, so the receiver's
     * callbacks run on that thread.
     */
    protected static void downloadAssetsZip(Context context, String assetPackageUrl, ConfigAndAssetsDownloadListener listener) {
        // Construct our Intent specifying the Service
        Intent i = new Intent(context, CloudConfigFileManager.class);
        // Add extras to the bundle
        i.putExtra("ZIPURL", assetPackageUrl);
        // Create a new ResultReceiver to receive results
        i.putExtra("CloudConfigReceiver", new DownloadReceiver(new Handler(), assetPackageUrl, listener));
        // Start the service
        context.startService(i);
    }


    /**
     * Success and error can come straight from the config step or later from DownloadReceiver;
     * progress only comes from the asset download.
     */
    public interface ConfigAndAssetsDownloadListener {
        void onConfigDownloadSuccess();

        void onConfigDownloadError();

        void onConfigDownloadProgress(int progress);
    }
}
