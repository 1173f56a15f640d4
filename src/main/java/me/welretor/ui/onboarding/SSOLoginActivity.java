/*
 * Runs the SSO sign-in step inside the onboarding flow. onCreate makes sure a persisted install id
 * exists, wires an authentication handler to this activity's success and error handlers, and right
 * away opens WebOAuthActivity with a MODE extra chosen from a resource flag. When the web screen
 * returns OK with MODE 3, the user details are read straight from the result extras and stored;
 * any other mode sends the returned IS_AUTH_CODE to the handler for exchange. Each path ends with
 * RESULT_OK or RESULT_CANCELED, and OnboardingFlowActivity ends the whole flow when this step
 * comes back canceled.
 */
package me.welretor.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.Date;
import java.util.UUID;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class SSOLoginActivity extends AppCompatActivity  {
    private final static int SSO_ACTIVITY = 0;

    private Context mContext;
    private AuthenticationHandler mAuthenticationHandler;
    private String mInstallId;
    protected MetricSessionHandler mMetricSessionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.signin_sso, (ViewGroup)findViewById(R.id.contentSection), true);
        mContext = this;
        ButterKnife.inject(this);

        // isEmpty treats both null and "" as missing, so a random UUID is generated and saved
        // once, and the stored id is reused on later launches.
        if (StringUtils.isEmpty(StateManager.getInstallId(this))) {
            mInstallId = UUID.randomUUID().toString();
            StateManager.keepInstallId(this, mInstallId);
        } else {
            mInstallId = StateManager.getInstallId(this);
        }
        mMetricSessionHandler = MetricSessionHandler.getInstance(this);
        mAuthenticationHandler = new AuthenticationHandler(this);
        // The anonymous subclass serves only as the listener: its success and error callbacks
        // forward to handleAuthSuccess and handleAuthError, so a code exchange finishes this
        // activity the same way the direct path does.
        mAuthenticationHandler.setListener(new AuthenticationHandler(this) {
            @Override
            public void onAuthenticationSuccess(GlobalUser globalUser) {
                handleAuthSuccess(globalUser);
            }

            @Override
            public void onAuthenticationError(String username, ResponseException e) {
                handleAuthError(e);
            }
        });
        launchSSOLoginActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == SSO_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // MODE defaults to 3 when the extra is absent, so such a result takes the branch that
            // stores the user details directly.
            int loginMode = intent.getIntExtra("MODE", 3);
            if(loginMode == 3) {
                storeEmail(intent);
                storeGlobalUser(intent);
                trackSSOSuccessMetric();
                setResult(Activity.RESULT_OK);
                finish();
            }
            else {
                // The exchange finishes asynchronously; the activity stays open until the listener
                // reports success or error.
                mAuthenticationHandler.authenticateCode(intent.getStringExtra("IS_AUTH_CODE"), getResources().getString(R.string.sso_url_IS_redirect_uri));
            }
        } else {
            // Handles both a backed-out web screen and a non-OK result; this branch never reads
            // the intent, which can be null on a cancel.
            handleAuthError(new ResponseException("Failed to login with SSO"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMetricSessionHandler.onAppReturnedToForeground();
        trackSSOLoadingMetric();
    }

    /**
     * Saving the username and global user means the next state evaluation in OnboardingState finds
     * a non-null global user and moves past login.
     */
    private void handleAuthSuccess(GlobalUser globalUser) {
        String username = globalUser.getUserName();
        StateManager.keepUsername(this, username);
        StateManager.setGlobalUser(this, globalUser);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void handleAuthError(ResponseException e) {
        DDLog.e(e.getMessage(), e);
        Toast.makeText(this, getString(R.string.authentication_failed_sso), Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void launchSSOLoginActivity() {
        boolean isIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);
        // The resource flag picks mode 5 or 3, and the web screen reports back which mode it
        // completed in its own MODE extra.
        int mode = isIdentityService ? 5 : 3;
        Intent intent = new Intent(this, WebOAuthActivity.class);
        intent.putExtra("MODE", mode);
        startActivityForResult(intent, SSO_ACTIVITY);
    }

    /**
     * An absent or empty USER_EMAIL leaves the username that was kept before unchanged.
     */
    private void storeEmail(Intent intent) {
        String email = intent.getStringExtra("USER_EMAIL");
        if (!StringUtils.isEmpty(email)) {
            keepUserEmail(email);
        }
    }

    /**
     * Builds the global user from the GLOBAL_USER_ID, USER_EMAIL and TOKEN extras and stamps it
     * with the current time as its update time before storing it.
     */
    private GlobalUser storeGlobalUser(Intent intent) {
        GlobalUser globalUser = new GlobalUser();
        globalUser.setId(intent.getStringExtra("GLOBAL_USER_ID"));
        globalUser.setEmailAddress(intent.getStringExtra("USER_EMAIL"));
        globalUser.setPasswordToken(intent.getStringExtra("TOKEN"));
        globalUser.setUpdated(new Date());

        StateManager.setGlobalUser(this, globalUser);
        return globalUser;
    }

    protected void keepUserEmail(String email) {
        StateManager.keepUsername(this, email);
    }

    /**
     * Sent from onResume, so the loginFlowStart checkpoint fires again each time the web screen
     * returns here.
     */
    private void trackSSOLoadingMetric() {
        boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mContext).getInitialLogin();
        MetricBuilder.create().setMetricType("checkpoint").setIdentifier("loginFlowStart").addMetadata("InitialLogin", isInitialLogin).addMetadata("InitialView", "web").track();
    }

    /**
     * The SSO success flag is saved to the tracker before the webLoginSuccess checkpoint is sent.
     */
    private void trackSSOSuccessMetric() {
        LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mContext);
        loginFlowMetricsTracker.setSSOLoginSuccess(true);
        LoginFlowMetricsTracker.saveLoginFlowMetricsTracker(mContext, loginFlowMetricsTracker);
        boolean isInitialLogin = loginFlowMetricsTracker.getInitialLogin();
        MetricBuilder.create().setMetricType("checkpoint").setIdentifier("webLoginSuccess").addMetadata("InitialLogin", isInitialLogin).track();
    }
}
