package me.welretor.ui.onboarding;

import android.content.Context;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.GlobalUser;
import me.welretor.model.User;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ConfigAndAssetsDownloader;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is used to determine what the current state of the person is
 * in the overall login flow
 */
public class OnboardingState {

    /**
     * This enum defines each state in the sign-in process that we
     * care about
     */
    public enum State {
        /**
         * The order of the checks in updateOnboardingState, not the order of these constants, sets
         * the progression.
         */
        STARTING,
        ENTER_PASSWORD,
        CHOOSE_EVENT,
        FILL_PROFILE,
        CONFIG_DOWNLOAD,
        SSO_LOGIN,
        MAIN_ACTIVITY,
        REQUEST_AUTOMATIC_LOGIN_EMAIL,
        AUTMATIC_LOGIN_AUTHENTICATION,
        OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY
    }
    protected Context context;
    protected State state = State.STARTING;
    private String mAutomaticLoginCode;

    /**
     * Constructor for the OnBoardingState class.
     * @param context
     */
    public OnboardingState(Context context) {
        this.context = context;
    }

    public void setAutomaticLoginCode(String automaticLoginCode) {
        mAutomaticLoginCode = automaticLoginCode;
    }

    /**
     * This function returns true if we need to download the configuration or not.
     * @return
     */
    public boolean downloadConfigNeeded() {
        return ConfigAndAssetsDownloader.shouldDownloadConfig(context);
    }


    /**
     * This function returns the current sign-in state for the user,
     * for either a SSO or Password login
     * @return
     */
    public State getOnboardingState() {
        // The state is rebuilt each call from StateManager, the event config and the cloud config,
        // so it reflects what has been saved since the last call.
        updateOnboardingState();
        return state;
    }

    /**
     * This function clears all information associated with the
     * current user.  This essentially starts the user back from zero
     */
    public void clearUserAndEvent(boolean saveUserName) {
        // This resets the user to the start: stored prefs, with the username kept when
        // saveUserName is true, the global user, the current event and the automatic login
        // identifier.
        StateManager.clearSharedPref(context, saveUserName);
        StateManager.clearGlobalUser(context);
        StateManager.setCurrentEvent(context, null);
        StateManager.setAutomaticLoginIdentifier(context, null);
    }


    /***************************************************************************************
     * HELPER FUNCTIONS
     ***************************************************************************************/

    /**
     * This function returns whether or not SSO is enabled based on the res.
     *
     * @return
     */
    private boolean isSSOEnabled() {
        return context.getResources().getBoolean(R.bool.sso_login_enabled);
    }

    private void updateOnboardingState() {
        User user = StateManager.getUser(context);
        GlobalUser globaluser = StateManager.getGlobalUser(context);
        String username = StateManager.getUsername(context);
        Admin selectedEvent = EventConfigManager.getInstance(context).getEventConfig();

        // With no global user and no username, the flow starts from login entry, which is SSO when
        // the resource enables it.
        if (globaluser == null && StringUtils.isBlank(username)) {
            if (!isSSOEnabled()) {
                state = State.STARTING;
            } else {
                state = State.SSO_LOGIN;
            }
        } else if (globaluser == null && !StringUtils.isBlank(username)) {
            // it's possible that we're authenticating with a magic link from an email
            if(StringUtils.isNotBlank(mAutomaticLoginCode)) {
                state = State.AUTMATIC_LOGIN_AUTHENTICATION;
            } else if (Utils.isIdentityServiceEnabled(context) && Utils.isAutomaticLoginEnabled(context)) {
                state = State.REQUEST_AUTOMATIC_LOGIN_EMAIL;
            } else {
                state = State.ENTER_PASSWORD;
            }
        } else if ((globaluser != null || user != null) && StringUtils.isBlank(selectedEvent.getId())) {
            state = State.CHOOSE_EVENT;
        } else if (downloadConfigNeeded()) {
            state = State.CONFIG_DOWNLOAD;
        } else if (user != null && !user.isProfileSetup()) {
            state = State.FILL_PROFILE;
        } else if(CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_OFFLINE_FILES_DOWNLOAD, false) &&
                !StateManager.hasSeenOfflineFilesDownloadScreen(context)) {
            state = State.OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY;
        } else if (user != null && user.isProfileSetup() && !StringUtils.isBlank(selectedEvent.getId())) {
            state = State.MAIN_ACTIVITY;
        }
    }
}
