/*
 * Settings screen built from the preferences XML resource. onCreate reads cloud-config flags,
 * looks up each preference, attaches listeners, syncs checkbox states from StateManager and the
 * current user, then removes entries the flags or resources rule out. Toggles either persist
 * locally through StateManager and start or stop a service, or send an update through ServerApi
 * and store the server's answer. Most actions also record a metric through MetricBuilder.
 * Switching events opens a picker for a result; an OK result restarts onboarding.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ibeacon.BeaconService;
import me.welretor.image.Utils;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.NotificationSettings;
import me.welretor.model.User;
import me.welretor.reactsdk.ReactDownloadActivity;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.ui.onboarding.SignInEventPickerActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.SupportAppHelper;
import me.welretor.views.IconPreference;

import org.apache.commons.lang3.StringUtils;

public class DDPreferencesFragment extends PreferenceFragment {

  /**
   * Bundle location handed to ReactDownloadActivity by the diagnostics preference's click
   * listener.
   */
  private static final String REACT_DIAGNOSTIC_URL = "https://plugins.example/diagnostic.android.0.44.0.bundle?module=Diagnostic#plugin";

  private IconPreference mSupportPref;
  private CheckBoxPreference mNotificationReceivePref;
  private CheckBoxPreference mNotificationPushPref;
  private CheckBoxPreference mAgendaNotificationPref;
  private CheckBoxPreference mBeaconNotificationPref;
  private CheckBoxPreference mPrivateMessagesPref;
  private PreferenceCategory mFeedbackCategory;
  private PreferenceCategory mPrivateMessagesCategory;
  private PreferenceScreen mPreferenceScreen;
  private Preference mVersionPref;
  private Preference mSwitchEventPref;
  private Preference mAppPrivacyPolicyPref;
  private Preference mTermsOfServicePref;
  private Preference mEventPrivacyPolicyPref;
  private Preference mAboutThisAppPref;
  private Preference mReactDiagnosticsAppPref;
  /**
   * Read in onCreate before initClickListeners, which attaches the agenda listener only when this
   * is true.
   */
  private boolean mSessionNotificationsEnabled;
  /**
   * This flag and the next stay false unless readConfig finds a bundled app; when both are false,
   * synchronizeUI drops the messaging category.
   */
  private boolean mPrivateMessagingEnabled;
  private boolean mDirectMessagingEnabled;
  private MetricSessionHandler mMetricSessionHandler;
  /**
   * Loaded once in onCreate; applyUserChanges mutates this same object and passes it to the
   * application's updateUser.
   */
  private User mUser;

  /**
   * Request code for the event picker; onActivityResult reacts only to this value.
   */
  private static final int EVENT_PICKER_ACTIVITY = 4;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mMetricSessionHandler = MetricSessionHandler.getInstance(getActivity());
    // Must run before the findPreference calls below, which look up keys defined by this resource.
    addPreferencesFromResource(R.xml.preferences);
    mUser = StateManager.getUser(getActivity());

    mSessionNotificationsEnabled = CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.SESSION_NOTIFICATIONS_ENABLED, true);

    // Each cast assumes the XML declares that preference type under that key; a mismatch throws
    // ClassCastException here.
    mPreferenceScreen = (PreferenceScreen) findPreference("preference_screen");
    mNotificationReceivePref = (CheckBoxPreference) findPreference("receive_from_followers");
    mNotificationPushPref = (CheckBoxPreference) findPreference("push_to_followers");
    mAgendaNotificationPref = (CheckBoxPreference) findPreference("agenda_notifications");
    mBeaconNotificationPref = (CheckBoxPreference) findPreference("beacon_notifications");
    mPrivateMessagesPref = (CheckBoxPreference) findPreference("allow_private_messages");
    mPrivateMessagesCategory = (PreferenceCategory) findPreference("messaging_category");
    mSwitchEventPref = findPreference("switch_event");
    mAppPrivacyPolicyPref = findPreference("app_privacy_policy");
    mTermsOfServicePref = findPreference("terms_of_service");
    mEventPrivacyPolicyPref = findPreference("event_privacy_policy");
    mSupportPref = (IconPreference) findPreference("support");
    mFeedbackCategory = (PreferenceCategory) findPreference("feedback_category");
    mAboutThisAppPref = findPreference("about_this_app");
    mReactDiagnosticsAppPref = findPreference("react_diagnostic");
    mVersionPref = findPreference("version");

    mSupportPref.setPrefIcon(getResources().getDrawable(R.drawable.message));
    mSupportPref.setTitle(R.string.support);

    // readConfig has to come before synchronizeUI, because synchronizeUI reads the messaging flags
    // it sets.
    readConfig();
    initClickListeners();
    synchronizeUI();
    
    // The agenda checkbox is hidden when session notifications are off; initClickListeners skipped
    // its listener in that same case.
    if (!mSessionNotificationsEnabled) {
      PreferenceCategory settingsPreference = (PreferenceCategory) findPreference("notifications_category");
      settingsPreference.removePreference(mAgendaNotificationPref);
    }

    // The diagnostics entry is removed on every create, after initClickListeners has already given
    // it a listener.
    PreferenceCategory aboutPreference = (PreferenceCategory) findPreference("about_category");
    aboutPreference.removePreference(mReactDiagnosticsAppPref);

  }

  @Override
  public void onStop() {
    super.onStop();
    // Reports background only when Utils says the whole application went to the background, not on
    // every stop of this screen.
    if (Utils.isApplicationBroughtToBackground()) {
      mMetricSessionHandler.onAppInBackGround();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result from the event picker restarts onboarding, and the host activity is
    // finished so it leaves the back stack.
    if (resultCode == Activity.RESULT_OK && requestCode == EVENT_PICKER_ACTIVITY) {
      Intent intent = new Intent(getActivity(), OnboardingFlowActivity.class);
      startActivity(intent);
      getActivity().finish();
    }
    // super runs for every result, including ones handled above.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with the background report in onStop; each resume also logs a "settings" view metric.
    mMetricSessionHandler.onAppReturnedToForeground();
    MetricBuilder.create().setMetricType("view").setIdentifier("settings").track();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      // The Up/home button closes the host activity; other items fall through to the default
      // handling.
      case android.R.id.home:
        getActivity().finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  private void readConfig() {
    // For non-bundled apps nothing is read, so both messaging flags keep their default false.
    if (isBundledApp()) {
      CloudConfigFileManager.getSetting(getActivity(), CloudConfigSetting.SOCIAL_NETWORKS);
      mPrivateMessagingEnabled = CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.MESSAGING_ENABLED);
      mDirectMessagingEnabled = CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_DIRECT_MESSAGING);
    }
  }

  private boolean isBundledApp() {
    return StateManager.isBundledApp(getActivity());
  }

  private void synchronizeUI() {
    // Pushes the current user to a content-provider task and to the application before the
    // checkboxes are set.
    new UserUpdateContentProviderTask(getActivity().getApplicationContext()).execute(mUser);

    ((WelreTorApplication) getActivity().getApplication()).updateUser(mUser);

    CurrentUserSettings userSettings = StateManager.getUserSettings(getActivity());
    // With no stored settings, the two follower checkboxes keep the state they were loaded with
    // from the resource.
    if (userSettings != null) {
      mNotificationReceivePref.setChecked(userSettings.isReceiveFromFollowers());
      mNotificationPushPref.setChecked(userSettings.isSendToFollowers());
    }
    mAgendaNotificationPref.setChecked(StateManager.isAgendaNotificationEnabled(getActivity()));
    mBeaconNotificationPref.setChecked(StateManager.isBeaconNotificationEnabled(getActivity()));

    // Example: MESSAGING_ENABLED false and ENABLE_DIRECT_MESSAGING true keep the category and show
    // the user's current allow-messaging value; only both false remove it.
    if (!mPrivateMessagingEnabled && !mDirectMessagingEnabled) {
      mPreferenceScreen.removePreference(mPrivateMessagesCategory);
    } else {
      mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
    }

    String version = Utils.getAppVersion(getActivity());
    String versionString = getString(R.string.flock_version, version);
    mVersionPref.setTitle(versionString);
  }

  private void initClickListeners() {
    // One listener is shared by both follower checkboxes, because changeNotificationsState always
    // sends both values together.
    Preference.OnPreferenceClickListener notificationClickListener = new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        changeNotificationsState();
        return true;
      }
    };

    mNotificationReceivePref.setOnPreferenceClickListener(notificationClickListener);
    mNotificationPushPref.setOnPreferenceClickListener(notificationClickListener);

    if (mSessionNotificationsEnabled) {
      mAgendaNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          // A CheckBoxPreference toggles itself before calling its click listener, so isChecked
          // already gives the new value here.
          StateManager.setAgendaNotification(getActivity().getApplicationContext(), mAgendaNotificationPref.isChecked());
          trackUpcomingSessionNotificationSettings(mAgendaNotificationPref.isChecked());
          // The service is told to create or cancel agenda alarms to match the new checkbox state.
          Intent service = AgendaAlarmService.createIntent(getActivity(), mAgendaNotificationPref.isChecked() ? "CREATE"
              : "CANCEL");
          getActivity().getApplicationContext().startService(service);
          return true;
        }
      });
    }

    mBeaconNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Saved first, then the beacon service is started or stopped to match, so the stored flag
        // and the running service agree.
        boolean isBluetoothNotificationEnabled = mBeaconNotificationPref.isChecked();
        StateManager.setBeaconNotification(getActivity().getApplicationContext(), isBluetoothNotificationEnabled);
        trackBluetoothNotificationsState(isBluetoothNotificationEnabled);
        if (isBluetoothNotificationEnabled) {
          getActivity().startService(new Intent(getActivity().getApplicationContext(), BeaconService.class));
        } else {
          getActivity().stopService(new Intent(getActivity().getApplicationContext(), BeaconService.class));
        }
        return true;
      }
    });

    mPrivateMessagesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference pref, Object newValue) {
        // The new value arrives as a Boolean object; the server call and the metric both use it.
        applyUserChanges((Boolean) newValue);
        trackPrivateMessagingToggleAction((Boolean) newValue);
        return false; // The checkbox is updated by applyUserChanges rather than by the preference itself.
      }
    });

    mSwitchEventPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(getActivity(), SignInEventPickerActivity.class);
        // Extra telling the picker it was opened from here; its result comes back through
        // onActivityResult with EVENT_PICKER_ACTIVITY.
        intent.putExtra("frommainactivity", true);
        startActivityForResult(intent, EVENT_PICKER_ACTIVITY);
        // Must come right after starting the activity to replace its default transition.
        getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        return true;
      }
    });

    findPreference("logout").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Only shows the confirmation dialog; the logout itself happens in LogoutAlertDialog.
        performLogout();
        return true;
      }
    });

    mTermsOfServicePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        launchUrl(Uri.parse(getString(R.string.terms_of_service_url)));
        return true;
      }
    });

    mAppPrivacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        launchUrl(Uri.parse(getString(R.string.privacy_policy_url)));
        trackPrivacyPolicyAction();
        return true;
      }
    });

    String eventPrivacyPolicyUrl = getString(R.string.event_privacy_policy_url);
    // A blank resource string hides the event privacy policy entry; otherwise its listener reads
    // the same string again on each click.
    if (StringUtils.isBlank(eventPrivacyPolicyUrl)) {
      mFeedbackCategory.removePreference(mEventPrivacyPolicyPref);
    } else {
      mEventPrivacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          launchUrl(Uri.parse(getString(R.string.event_privacy_policy_url)));
          return true;
        }
      });
    }

    mSupportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        SupportAppHelper hs = new SupportAppHelper(getActivity());
        hs.showSupport(getActivity());
        // Returning false leaves the click unconsumed, so the framework may still apply the
        // preference's default click handling after the support screen opens.
        return false;
      }
    });

    mAboutThisAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        Intent websiteIntent = WebsiteFragmentActivity.createIntent(getActivity(), getString(R.string.about_this_app_url));
        // The title goes in as a string resource id (an int), not as text.
        websiteIntent.putExtra("TITLE", R.string.about_this_app);
        startActivity(websiteIntent);
        return true;
      }
    });

    mReactDiagnosticsAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        Intent reactActivityIntent = ReactDownloadActivity.createIntent(REACT_DIAGNOSTIC_URL, getActivity());
        startActivity(reactActivityIntent);
        return true;
      }
    });
  }

  /**
   * Opens the URL in whatever activity handles ACTION_VIEW; if none exists, startActivity throws
   * ActivityNotFoundException.
   */
  private void launchUrl(Uri url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, url);
    startActivity(intent);
  }

  /**
   * Logs the new agenda toggle state as "on" or "off".
   */
  private void trackUpcomingSessionNotificationSettings(boolean isChecked) {
    String notificationsSettingsState = isChecked ? "on" : "off";
    MetricBuilder
        .create()
        .setMetricType("action")
        .setIdentifier("upcomingSessionsNotificationsSettings")
        .addMetadata("ToggledTo", notificationsSettingsState)
        .track();
  }

  protected void performLogout() {
    LogoutAlertDialog alertDialog = new LogoutAlertDialog(getActivity());
    alertDialog.show();
  }

  /**
   * Reads both follower checkboxes and writes them into the cached settings object, then sends
   * that object. The settings are saved locally only if the server answers true. If there are no
   * stored settings, it returns without a request, and the checkboxes keep their toggled state.
   */
  protected void changeNotificationsState() {
    boolean send = mNotificationPushPref.isChecked();
    boolean receive = mNotificationReceivePref.isChecked();
    final CurrentUserSettings settings = StateManager.getUserSettings(getActivity().getApplicationContext());
    if (settings == null) {
      return;
    }
    settings.setReceiveFromFollowers(receive);
    settings.setSendToFollowers(send);
    ServerApi.updateCurrentUserSettings(settings, new NetworkRequestProgressDialogCallback<Boolean>(getActivity(), R.string.updating_settings_) {
      @Override
      public void onResult(ApiResponse<Boolean> response) {
        // Example: send checked and receive unchecked gives settings (receive=false, send=true); a
        // true reply stores them, a false reply leaves the stored copy unchanged.
        if (response.getValue()) {
          StateManager.keepUserSettings(getActivity(), settings);
        }
      }

      @Override
      public void onError(ResponseException e) {
      }
    });
  }

  /**
   * Sets both follower checkboxes from a NotificationSettings object; null is ignored.
   */
  protected void updateNotificationsState(NotificationSettings settings) {
    if (settings != null) {
      mNotificationPushPref.setChecked(settings.isSend());
      mNotificationReceivePref.setChecked(settings.isReceive());
    }
  }

  /**
   * Empty hook that subclasses may override.
   */
  protected void initializeAccountButtonsState() {
  }

  /**
   * Sets the flag on the shared user and sends the whole user. On success, the server's profile
   * fields overwrite the local ones, the application copy is refreshed, and the checkbox shows
   * what the server stored.
   */
  protected void applyUserChanges(boolean allowPrivateMessages) {

    mUser.setAllowMessaging(allowPrivateMessages);
    ServerApi.updateUser(mUser, true, new NetworkRequestProgressDialogCallback<User>(getActivity(), R.string.update_user, R.string.settings_updating_user_data) {
      @Override
      public void onResult(ApiResponse<User> response) {
        User result = response.getValue();
        mUser.setFirstName(result.getFirstName());
        mUser.setLastName(result.getLastName());
        mUser.setTitle(result.getTitle());
        mUser.setCity(result.getCity());
        mUser.setCompany(result.getCompany());
        mUser.setPhone(result.getPhone());
        mUser.setTwitterUserName(result.getTwitterUserName());
        mUser.setAllowMessaging(result.isAllowMessaging());
        ((WelreTorApplication) getActivity().getApplication()).updateUser(mUser);
        mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
      }

      @Override
      public void onError(ResponseException e) {
      }
    });
    // Runs right after the request is queued, so the checkbox shows the requested value at once;
    // onResult may later correct it.
    mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
  }

  /**
   * Logs the beacon toggle as a "state" metric under the "bluetoothMessages" type.
   */
  private void trackBluetoothNotificationsState(boolean isBluetoothNotificationEnabled) {
    MetricBuilder
        .create()
        .setMetricType("state")
        .setIdentifier("settingButton")
        .addMetadata("Type", "bluetoothMessages")
        .addMetadata("ToggledTo", isBluetoothNotificationEnabled ? "on" : "off")
        .track();
  }

  /**
   * Logs the requested private-messaging value, recorded before the server has confirmed it.
   */
  private void trackPrivateMessagingToggleAction(boolean isPrivateMessagingEnabled) {
    MetricBuilder.create().setMetricType("action").setIdentifier("allowPrivateMessagingButton")
        .addMetadata("ToggledTo", isPrivateMessagingEnabled ? "on" : "off").track();
  }

  /**
   * Logs that the app privacy policy was opened from settings.
   */
  private void trackPrivacyPolicyAction() {
    MetricBuilder
        .create()
        .setMetricType("action")
        .setIdentifier("privacyPolicy")
        .addMetadata("View", "settings")
        .track();

  }
}
