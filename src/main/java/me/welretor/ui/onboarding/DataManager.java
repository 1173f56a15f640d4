/*
 * Runs the ordered chain of steps that turns a chosen event into a ready app: clean old data, link
 * the user, register for push, initialise the app, fetch user settings, sync leads, start a metric
 * session, download config and assets, then fetch the data dumps. startDownload builds the chain
 * with Tasker. Asynchronous steps pause their task, and the network or downloader callbacks resume
 * it. A failing callback sets the shared stepFailed flag, which the following task checks before
 * stopping the chain. Progress and errors go to the ProgressListener; when the same event is
 * already fully downloaded, only the session, config and dump steps run.
 */
package me.welretor.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mastertechsoftware.tasker.DefaultTask;
import com.mastertechsoftware.tasker.Tasker;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.model.v2.services.ExhibitorDataDumpFetcher;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.api.model.v2.services.UsersInAppFetcher;
import me.welretor.api.network.NetworkRequestFabIndicatorCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.gcm.GcmUtils;
import me.welretor.ibeacon.BeaconService;
import me.welretor.model.Admin;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.User;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ConfigAndAssetsDownloader;
import me.welretor.util.DDLog;
import me.welretor.util.OldEventPlumber;
import me.welretor.util.SupportAppHelper;

import org.apache.commons.lang3.StringUtils;

public class DataManager implements ConfigAndAssetsDownloader.ConfigAndAssetsDownloadListener {
    private Admin currentEvent;
    /**
     * Set by failing callbacks and read at the start of each following task.
     */
    private boolean stepFailed = false;
    /**
     * The config step's task, kept so the downloader callbacks, which receive no task argument,
     * can resume it.
     */
    private DefaultTask downloadTask;
    protected Activity activity;
    protected ProgressListener progressListener;
    private MetricSessionHandler mMetricSessionHandler;

    public DataManager(Activity activity, ProgressListener progressListener){
        this.activity = activity;
        this.progressListener = progressListener;

        mMetricSessionHandler = MetricSessionHandler.getInstance(activity);
    }

    public void startDownload(final Admin event) {
        DDLog.d("startDownload");
        this.currentEvent = event;

        // Update mode needs config and assets already stored and the chosen event's id equal to
        // the stored config's id, ignoring case. Example: re-selecting the current event skips
        // cleanup, linking, push registration, initApp, user settings and lead sync.
        final boolean updateMode = StateManager.isConfigDownloaded(activity) && StateManager.isAssetsDownloaded(activity)
                && event.getId().equalsIgnoreCase(EventConfigManager.getInstance(activity).getEventConfig().getId());

        Tasker.create().addUITask(new DefaultTask() {
            @Override
            public Object run() {
                if (!updateMode) {
                    DDLog.d("cleanData");
                    // Paused before cleanup starts; onCleaningComplete resumes it, so the next
                    // task runs only after cleaning.
                    setPaused(true);
                    cleanData(this);
                }
                return null;
            }
        }).addUITask(new DefaultTask() {
            @Override
            public Object run() {
                // Each later task first checks whether the previous step failed and, if so, ends
                // the chain with setShouldContinue(false).
                if (stepFailed) {
                    DDLog.e("Step Failed for CleanData");
                    setShouldContinue(false);
                } else if (!updateMode) {
                    setPaused(true);
                    linkUser(this);
                }
                return null;
            }
        }).addUITask(new DefaultTask() {
            @Override
            public Object run() {
                if (stepFailed) {
                    DDLog.e("Step Failed for linkUser");
                    setShouldContinue(false);
                } else if (!updateMode) {
                    // Push registration is not awaited, so this task does not pause.
                    registerForPushNotification();
                }
                return null;
            }
        }).addUITask(new DefaultTask() {
            @Override
            public Object run() {
                if (stepFailed) {
                    DDLog.e("Step Failed for registerForPushNotification");
                    setShouldContinue(false);
                } else {
                    DDLog.d("initApp");
                    if (!updateMode) {
                        initApp();
                    }
                }
                return null;
            }
        }).addUITask(new DefaultTask() {
            @Override
            public Object run() {
                if (stepFailed) {
                    DDLog.e("Step Failed for initApp");
                    setShouldContinue(false);
                } else if (!updateMode) {
                    setPaused(true);
                    getUserSettings(this);
                }
                return null;
            }
        }).addUITask(new DefaultTask() {
            @Override
            public Object run() {
                if (stepFailed) {
                    DDLog.e("Step Failed for getUserSettings");
                    setShouldContinue(false);
                } else {
                    DDLog.d("syncLeads");
                    if (!updateMode) {
                        WelreTorApplication.getInstance().syncLeads();
                    }
                }
                return null;
            }
        }).addTask(new DefaultTask() {
            @Override
            public Object run() {
                if (stepFailed) {
                    DDLog.d("Step Failed for syncLeads");
                    setShouldContinue(false);
                } else  {
                    DDLog.d("SupportAppHelper");
                    new SupportAppHelper(activity.getApplicationContext());
                    mMetricSessionHandler.startSession();
                }
                return null;
            }
        }).addUITask(new DefaultTask() {
            @Override
            public Object run() {
                if (stepFailed) {
                    DDLog.d("Step Failed for SupportAppHelper");
                    setShouldContinue(false);
                } else {
                    // Must be stored before downloadConfig, which may call onConfigDownloadSuccess
                    // synchronously and resume this task at once.
                    downloadTask = this;
                    setPaused(true);
                    downloadConfig();
                }
                return null;
            }
        }).addUITask(new DefaultTask() {
            @Override
            public Object run() {
                if (stepFailed) {
                    DDLog.d("Step Failed for downloadConfig");
                    setShouldContinue(false);
                } else {
                    setPaused(true);
                    fetchDataDump(this);
                }
                return null;
            }
        }).run();
    }

    /**
     * Same recovery as ConfigDownloadActivity.onError; linkUser uses it when there is no event id
     * to link.
     */
    public void onError() {
        WelreTorApplication.getInstance().clearEventData(true);

        Intent intent = OnboardingFlowActivity.createIntent(activity);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onConfigDownloadSuccess() {
        DDLog.d("onConfigDownloadSuccess");

        Context context = activity.getApplicationContext();


        Intent alarmIntent;
        // The cloud setting decides whether agenda alarms are created or cancelled once config is
        // in place.
        if (CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.SESSION_NOTIFICATIONS_ENABLED)) {
            alarmIntent = AgendaAlarmService.createIntent(context, "CREATE");
        } else {
            alarmIntent = AgendaAlarmService.createIntent(context, "CANCEL");
        }

        activity.startService(alarmIntent);

        if (progressListener != null) {
            progressListener.setProgress(ProgressStep.ASSET_DOWNLOAD_COMPLETE);
        }
        // Resumes the config task so the data dump step can run.
        downloadTask.setPaused(false);

    }

    @Override
    public void onConfigDownloadProgress(int progress) {
        if (progressListener != null) {
            // Maps downloader progress onto the range after the link step by adding half the
            // value, with integer division. Example: progress 75 adds 37 to LINK_USER_COMPLETE's
            // value.
            progressListener.setProgress(ProgressStep.LINK_USER_COMPLETE.getProgress() + progress / 2);
        }
    }

    /**
     * A config failure does not set stepFailed; progress jumps to ASSET_DOWNLOAD_COMPLETE and the
     * chain goes on to the data dump step.
     */
    @Override
    public void onConfigDownloadError() {
        DDLog.d("onConfigDownloadError");

        if (progressListener != null) {
            progressListener.setProgress(ProgressStep.ASSET_DOWNLOAD_COMPLETE);
        }
        downloadTask.setPaused(false);
    }

    protected void cleanData(final DefaultTask task) {
        OldEventPlumber cleaner = new OldEventPlumber(activity, new OldEventPlumber.EventCleanerListener() {
            @Override
            public void onCleaningComplete() {
                // The progress update and resume happen on the UI thread, and only while the
                // activity is not finishing.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressListener != null) {
                                progressListener.setProgress(ProgressStep.OLD_CLEANUP_COMPLETE);
                            }
                            task.setPaused(false);
                        }
                    });
                }
            }
        });
        cleaner.clean();
    }

    private void linkUser(final DefaultTask task) {
        DDLog.d("linkUser");
        // A missing event or empty id takes the error path instead of calling the server.
        if (currentEvent == null || StringUtils.isEmpty(currentEvent.getId())) {
            onError();
            return;
        }

        ServerApi.linkUser(currentEvent.getId(), new NetworkRequestFabIndicatorCallback<List<User>>((AppCompatActivity) activity) {
            @Override
            public void onResult(ApiResponse<List<User>> response) {
                // Ends the current metric session when the user is linked; a later task calls
                // startSession again.
                mMetricSessionHandler.endSession(false);

                // Only the first user in the response is used; its password token is both stored
                // and passed to setLoggedIn.
                User user = response.getValue().get(0);
                String secret = user.getPasswordToken();

                // Preferences are cleared first, and the new event, token and profile flag are
                // written after that.
                StateManager.clearSharedPref(activity, true);
                StateManager.setCurrentEvent(activity, currentEvent);

                StateManager.keepPasswordToken(activity, secret);
                WelreTorApplication.getInstance().setLoggedIn(user, user.getPasswordToken());

                StateManager.setUserProfileSetup(activity, user.isProfileSetup());
                task.setPaused(false);
            }

            @Override
            public void onError(ResponseException e) {
                DDLog.e("Problems linking user", e);

                // The failure is marked before the listener is notified and the task resumed, so
                // the next task sees it and stops the chain.
                stepFailed = true;

                if (progressListener != null) {
                    progressListener.onError(e);
                }
                task.setPaused(false);
                task.setError(e);
            }
        });
    }

    protected void initApp() {
        // The event-changed flag is true only while initialize runs.
        WelreTorApplication welreTorApplication = (WelreTorApplication) activity.getApplication();
        welreTorApplication.setEventChanged(true);
        welreTorApplication.initialize();
        welreTorApplication.setEventChanged(false);
    }

    private void getUserSettings(final DefaultTask task) {
        DDLog.d("getUserSettings");

        ServerApi.getCurrentUserSettings(new NetworkRequestFabIndicatorCallback<CurrentUserSettings>((AppCompatActivity) activity) {
            @Override
            public void onResult(ApiResponse<CurrentUserSettings> response) {
                // Settings are stored before progress is reported and the chain resumes.
                StateManager.keepUserSettings(activity, response.getValue());

                if (progressListener != null) {
                    progressListener.setProgress(ProgressStep.LINK_USER_COMPLETE);
                }
                task.setPaused(false);
            }

            @Override
            public void onError(ResponseException e) {
                DDLog.e("Problems with getUserSettings", e);

                stepFailed = true;

                if (progressListener != null) {
                    progressListener.onError(e);
                }

                task.setError(e);
                task.setPaused(false);
            }
        });
    }

    private void downloadConfig() {
        DDLog.d("downloadConfig");
        // When a download is needed, alarms are cancelled while it runs and are created or
        // cancelled again in onConfigDownloadSuccess; otherwise success is reported straight away.
        if (ConfigAndAssetsDownloader.shouldDownloadConfig(activity)) {
            ConfigAndAssetsDownloader.downloadConfig((AppCompatActivity) activity, this);
            Intent cancelAlarmIntent = AgendaAlarmService.createIntent(activity, "CANCEL");
            activity.startService(cancelAlarmIntent);
        } else {
            onConfigDownloadSuccess();
        }
    }

    private void fetchDataDump(final DefaultTask task) {
        DDLog.d("fetchDataDump");
        // When the activity is finishing, the dumps are skipped and the task is only resumed.
        if (activity.isFinishing()) {
            task.setPaused(false);
        } else {
            // The general dump is fetched first and the user dump only after it succeeds. Either
            // failure sets stepFailed, reports a null error, records an error on the task, resumes
            // it and shows a toast.
            DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
                @Override
                public void onSuccess(Bundle resultData) {
                    DDLog.d("onSuccess:fetchDataDump");
                    UserDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
                        @Override
                        public void onRunning() {
                            // no-op
                        }

                        @Override
                        public void onSuccess(Bundle resultData) {
                            DDLog.d("onSuccess:fetchDump");
                            trackEventSelectionMetric();

                            // start the beacon service
                            activity.startService(new Intent(activity.getApplicationContext(), BeaconService.class));

                            // These two fetches are started but not awaited before progress is set
                            // to COMPLETE.
                            UsersInAppFetcher.fetchDump();
                            ExhibitorDataDumpFetcher.fetchDump();

                            Intent intent = AgendaAlarmService.createIntent(activity.getApplicationContext(), "CREATE");
                            activity.getApplicationContext().startService(intent);
                            if (progressListener != null) {
                                progressListener.setProgress(ProgressStep.COMPLETE);
                            }
                            task.setPaused(false);
                        }

                        @Override
                        public void onError(Bundle resultData) {
                            DDLog.d("onError");
                            stepFailed = true;
                            if (progressListener != null) {
                                progressListener.onError(null);
                            }
                            task.setError(new Exception("fetchDump error"));
                            task.setPaused(false);
                            Toast.makeText(activity, R.string.error_downloading_user_data, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onRunning() {
                    // no-op
                }

                @Override
                public void onError(Bundle resultData) {
                    task.setError(new Exception("fetchDump error"));
                    task.setPaused(false);
                    stepFailed = true;
                    if (progressListener != null) {
                        progressListener.onError(null);
                    }

                    Toast.makeText(activity, R.string.error_downloading_data, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void registerForPushNotification() {
        DDLog.d("registerForPushNotification");
        // Registers only when Play Services are available and no registration id is stored yet.
        if (GcmUtils.checkPlayServices(activity)) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
            String regid = StateManager.getPushRegistrationId(activity.getApplicationContext());
            if (StringUtils.isEmpty(regid)) {
                GcmUtils.registerInBackground(gcm);
            }
        }
    }

    /**
     * Records a checkpoint metric for a successful event selection, tagged with whether this was
     * the initial login.
     */
    private void trackEventSelectionMetric() {
        LoginFlowMetricsTracker loginTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(activity.getApplicationContext());
        boolean isInitialLogin = loginTracker.getInitialLogin();
        MetricBuilder.create()
                .setMetricType("checkpoint")
                .setIdentifier("eventPickerLoginSuccess")
                .addMetadata("InitialLogin", isInitialLogin)
                .track();
    }

    /**
     * Receives step progress, raw float progress and errors from the chain; ConfigDownloadActivity
     * implements it.
     */
    public interface ProgressListener {
        void setProgress(ProgressStep progressStep);

        void setProgress(float progress);

        void onError(Exception e);
    }

}
