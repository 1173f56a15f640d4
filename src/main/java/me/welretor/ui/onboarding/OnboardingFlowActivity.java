package me.welretor.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import me.welretor.EventConfigManager;
import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.onboarding.IdentityAuthenticator;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.linkedinprofileimporter.LinkedInProfileActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * This is the main activity that runs in the background and launches
 * all the signin and other activities that need to be launched. This
 * also houses the main decision tree of which state we're in and
 * what activities to launch when finished with an activity in this flow
 */
public class OnboardingFlowActivity extends AppCompatActivity implements IdentityAuthenticator.AuthenticatorListener {

    /**
     * Request codes tell onActivityResult which child returned, so they must stay distinct. The
     * back-out handling there branches on them.
     */
    public static final int ENTER_EMAIL_ACTIVITY = 1;
    public static final int ENTER_PASSWORD_ACTIVITY = 2;
    private static final int CHOOSE_EVENT_ACTIVITY = 3;
    public static final int PROFILE_FILLER_ACTIVITY = 4;
    private static final int CONFIG_DOWNLOAD_ACTIVITY = 5;
    public static final int ENTER_SSO_LOGIN_ACTIVITY = 6;
    private static final int AUTOMATIC_LOGIN_REQUEST_ACTIVITY = 7;
    public static final int OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY = 8;

    // Extra carrying the automatic login code when the user logs in from an email link
    public static final String AUTOMATIC_LOGIN_CODE = "automaticLoginCode";

    private OnboardingState state;
    private String mAutomaticLoginCode;
    private MetricSessionHandler mMetricSessionHandler;

    /**
     * Return an Intent that will launch the sign-in flow.
     * @return
     */
    public static Intent createIntent(Context callingActivity) {
        Intent intent = new Intent(callingActivity, OnboardingFlowActivity.class);
        // CLEAR_TOP closes any activities above an existing instance of this flow, so re-entering
        // sign-in does not stack a second flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Return an Intent that will launch the sign-in flow with an automatic login code.
     */
    public static Intent createIntent(Context callingActivity, @NonNull String code) {
        Intent intent = new Intent(callingActivity, OnboardingFlowActivity.class);
        intent.putExtra(AUTOMATIC_LOGIN_CODE, code);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onAuthenticationSuccess(GlobalUser globalUser) {
        // The username and global user are stored before launchNextActivity so the recomputed
        // state has moved past the login branches. The identifier is cleared so a later link
        // starts fresh.
        String username = globalUser.getUserName();
        StateManager.keepUsername(this, username);
        StateManager.setGlobalUser(this, globalUser);
        StateManager.setAutomaticLoginIdentifier(this, null);
        launchNextActivity();
    }

    @Override
    public void onAuthenticationError(String username, ResponseException e) {
        // A failed magic-link login ends the whole flow rather than falling back to another
        // screen.
        DDLog.e(e.getMessage(), e);
        Toast.makeText(this, getString(R.string.magic_link_error), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMetricSessionHandler = MetricSessionHandler.getInstance(this);
        state = new OnboardingState(this);
        // The code is mirrored into the state object, where it makes updateOnboardingState pick
        // automatic authentication over the other login screens.
        setAutomaticLoginCode(getIntent().getStringExtra(AUTOMATIC_LOGIN_CODE));
        // Launch only on first creation. After recreation the child screen is still on top, and
        // its result drives the next step; launching here too would open a duplicate.
        if (savedInstanceState == null) {
            launchNextActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The session is marked backgrounded only when the whole app leaves. Opening a child
        // screen also stops this activity and must not count.
        if(Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }

    /**
     * This function gets called when some of the sub activities that are launched from this activity
     * return, so this is where we figure out what activity we need to launch next
     * based on the requestCode and resultCode
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //
        // This means that we got some kind of success response from an activity that we have launched
        // For the most part, we can always launch the next activity in the state on success responses
        //
        if (resultCode == RESULT_OK) {
            // On success the request code is ignored. The state recomputed from stored data
            // decides the next screen.
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            launchNextActivity();
            //
            // This means that the user backed out of the launched activity
            //
        } else if (resultCode == RESULT_CANCELED) {
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            // Backing out of the first login screen exits the flow. Backing out of the profile
            // screen returns to event choice. Any other cancel relaunches whatever screen the
            // state now calls for, which may be the same one.
            if (requestCode == ENTER_EMAIL_ACTIVITY || requestCode == ENTER_SSO_LOGIN_ACTIVITY) {
                finish();
            } else if (requestCode == PROFILE_FILLER_ACTIVITY) {
                startEventChooserActivity();
            } else {
                launchNextActivity();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        mMetricSessionHandler.onAppReturnedToForeground();
    }
    /**
     * Based on the state that we are in, launch the appropriate activity for
     * the user to interact with
     */
    private void launchNextActivity() {
        // The state is recomputed on every call, so each step depends only on what has been
        // persisted so far.
        OnboardingState.State onboardingState = state.getOnboardingState();
        switch (onboardingState) {
            case STARTING:
                startEnterEmailActivity();
                break;
            case SSO_LOGIN:
                startSSOLoginActivity();
                break;
            case ENTER_PASSWORD:
                startEnterPasswordActivity();
                break;
            case CHOOSE_EVENT:
                startEventChooserActivity();
                break;
            case CONFIG_DOWNLOAD:
                startConfigActivity();
                break;
            case FILL_PROFILE:
                startProfileActivity();
                break;
            case REQUEST_AUTOMATIC_LOGIN_EMAIL:
                startRequestAutomaticLoginActivity();
                break;
            case AUTMATIC_LOGIN_AUTHENTICATION:
                startAutomaticLogin();
                break;
            case OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY:
                startOfflineDownloadActivity();
                break;
            case MAIN_ACTIVITY:
                startMainActivity();
                break;
        }
    }

    /**
     * Starts the screen for the offline files setting. Its result comes back as
     * OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY.
     */
    private void startOfflineDownloadActivity() {
        Intent intent = new Intent(this, OfflineFileDownloadPermissionActivity.class);
        startActivityForResult(intent, OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY);
    }

    /**
     * Start the "Config Download" activity for the user
     */
    private void startConfigActivity() {
        Intent intent = new Intent(this, ConfigDownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The event config is passed as an extra so the download screen works on the event chosen
        // in the previous step.
        intent.putExtra("event", EventConfigManager.getInstance(this).getEventConfig());
        startActivityForResult(intent, CONFIG_DOWNLOAD_ACTIVITY);
    }

    /**
     * Starts the "Profile Filler" activity for the user
     */
    private void startProfileActivity() {
        Intent intent;
        //
        // Launch the LinkedIn importer or the plain profile screen depending on the cloud config
        //
        if(CloudConfigFileManager.isSettingEnabled(this, CloudConfigSetting.ENABLE_LINKEDIN_PROFILE_IMPORT, true)) {
            intent = new Intent(this, LinkedInProfileActivity.class);
        }
        else {
            intent = new Intent(this, CreateProfileActivity.class);
        }
        startActivityForResult(intent, PROFILE_FILLER_ACTIVITY);
    }

    /**
     * Start the activity that requests the user's email address from them
     */
    private void startEnterEmailActivity() {
        // Reaching email entry with a code still pending means the state found no username to use
        // it with. The user is told, and the code is dropped so the message does not repeat on the
        // next pass.
        if(StringUtils.isNotBlank(mAutomaticLoginCode)) {
            Toast.makeText(this, getString(R.string.magic_link_error), Toast.LENGTH_SHORT).show();
            setAutomaticLoginCode(null);
        }
        Intent intent = new Intent(this, SigninEnterEmailActivity.class);
        startActivityForResult(intent, ENTER_EMAIL_ACTIVITY);
    }

    /**
     * This activity launches the SSO flow
     */
    private void startSSOLoginActivity() {
        Intent intent = new Intent(this, SSOLoginActivity.class);
        startActivityForResult(intent, ENTER_SSO_LOGIN_ACTIVITY);
    }

    /**
     * Start the activity that requests the user's password
     */
    private void startEnterPasswordActivity() {
        Intent intent = new Intent(this, SigninEnterPasswordActivity.class);
        startActivityForResult(intent, ENTER_PASSWORD_ACTIVITY);
    }

    /**
     * Starts the screen that requests a login email. Its result is handled like any other child's.
     */
    private void startRequestAutomaticLoginActivity() {
        Intent intent = new Intent(this, AutomaticLoginActivity.class);
        startActivityForResult(intent, AUTOMATIC_LOGIN_REQUEST_ACTIVITY);
    }
    /**
     * Start the activity that allows the user to choose the event they wish
     * to participate in
     */
    private void startEventChooserActivity() {
        Intent intent = new Intent(this, SignInEventPickerActivity.class);
        startActivityForResult(intent, CHOOSE_EVENT_ACTIVITY);
    }

    private void startAutomaticLogin() {
        IdentityAuthenticator mIdentityAuthenticator = new IdentityAuthenticator(this, this);
        // The code is cleared right after authentication starts, so a later recomputation cannot
        // retry it. The outcome arrives through onAuthenticationSuccess or onAuthenticationError.
        mIdentityAuthenticator.authenticateMagicLinkCode(mAutomaticLoginCode, StateManager.getAutomaticLoginIdentifier(this));
        setAutomaticLoginCode(null);
    }

    /**
     * Always set the code through here so the activity copy and the state copy never diverge.
     */
    private void setAutomaticLoginCode(String automaticLoginCode) {
        mAutomaticLoginCode = automaticLoginCode;
        state.setAutomaticLoginCode(automaticLoginCode);
    }

    /**
     * This starts the main activity for the app
     */
    private void startMainActivity() {
        // Reaching the main screen marks later logins as non-initial for metrics.
        LoginFlowMetricsTracker tracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        tracker.setInitialLogin(false);
        tracker.setEnterPasswordActivityCalled(true);
        tracker.save(this, tracker);
        Utils.startMainActivity(this);
        // Finishing takes the flow off the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
