/*
 * Shows a sign-in step where the user chooses between getting a login link by email and entering a
 * password. onCreate inflates two layouts into the base activity's content sections, injects the
 * views, then setupUI wires the button to request a link for the stored user name and the text
 * view to open the password screen for a result. The base class's auth hooks do nothing here; the
 * password screen's result is passed straight back to this activity's caller. Each choice, each
 * resume and the support and privacy links send metrics carrying the login flow's InitialLogin
 * value.
 */
package me.welretor.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;

import java.util.UUID;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;

import org.apache.commons.lang3.StringUtils;

public class AutomaticLoginActivity extends SignInBaseActivity {

    @InjectView(R.id.email_sent_message)
    protected TextView emailSentView;
    @InjectView(R.id.contentSection_second)
    protected FrameLayout secondContentSection;
    @InjectView(R.id.enter_password_text_view)
    protected TextView enterPassowrdTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second layout goes into contentSection_second, which is made visible first;
        // ButterKnife.inject must follow both inflations because the injected views live in them,
        // and setupUI needs the injected fields.
        getLayoutInflater().inflate(R.layout.open_email_layout, (ViewGroup) findViewById(R.id.contentSection), true);
        ((FrameLayout)findViewById(R.id.contentSection_second)).setVisibility(View.VISIBLE);
        getLayoutInflater().inflate(R.layout.automatic_login_layout, (ViewGroup) findViewById(R.id.contentSection_second), true);
        ButterKnife.inject(this);
        setupUI();
    }

    @Override
    protected void setUIState() {
        //do nothing
    }

    @Override
    protected boolean isContinueEnabled() {
        return false;
    }

    @Override
    protected void setupUI() {
        super.setupUI();

        setMargin(contactSupport);

        emailSentView.setText(R.string.automatic_login_message);
        submitButton.setText(R.string.automaic_login_button_text);
        submitButton.setAllCaps(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAutomaticLoginButton("autoLogin");
                // The link is requested for the user name saved in StateManager, not for any typed
                // input.
                requestMagicLink(StateManager.getUsername(AutomaticLoginActivity.this));
            }
        });
        enterPassowrdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAutomaticLoginButton("enterPassword");
                Intent intent = new Intent(AutomaticLoginActivity.this, SigninEnterPasswordActivity.class);
                // Request code 2; onActivityResult forwards whatever comes back.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void handleAuthSuccess(GlobalUser globalUser) {
        //do nothing
    }

    @Override
    protected void handleAuthError(ResponseException exception) {
        //do nothing
    }

    @NonNull
    @Override
    protected String getEmail() {
        return null;
    }

    @Override
    protected void trackSendSupportEmail() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("emailSupport")
                .addMetadata("View", "passwordFork")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code and result are passed through unchanged and this screen closes, so the
        // caller sees the password screen's outcome.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void trackPrivacyPolicyClick() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("privacyPolicy")
                .addMetadata("View", "passwordFork")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    @Override
    public void onBackPressed() {
        // Back clears the stored user and event and reports RESULT_CANCELED to the caller.
        state.clearUserAndEvent(false);
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void requestMagicLink(String emailAddress) {
        // A fresh UUID is stored on every request, then read back and sent, so the stored
        // identifier always matches the latest request.
        StateManager.setAutomaticLoginIdentifier(this, UUID.randomUUID().toString());

        ServerApi.requestMagicLinkEmail(emailAddress, StateManager.getAutomaticLoginIdentifier(this), "android", new IdentityRequestCallback<String>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(AutomaticLoginActivity.this, getString(R.string.automatic_login_email_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String s) {
                // Success is only a body equal to the R.string.ok text; any other body shows the
                // same error toast as a network failure.
                if (StringUtils.equals(s, getString(R.string.ok))) {
                    Intent intent = OpenEmailActivity.createItent(AutomaticLoginActivity.this, getString(R.string.automatic_login_email_sent_message, StateManager.getUsername(AutomaticLoginActivity.this)));
                    AutomaticLoginActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(AutomaticLoginActivity.this, getString(R.string.automatic_login_email_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * passwordChoice is "autoLogin" or "enterPassword", from the two click handlers.
     */
    private void trackAutomaticLoginButton(String passwordChoice) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("passwordForkChoice")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .addMetadata("PasswordChoice", passwordChoice)
                .track();
    }

    private void trackLoginPickerViewMetric() {

        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("passwordFork")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the view metric is sent again each time this screen returns to
        // the front, and the submit button is re-enabled.
        trackLoginPickerViewMetric();
        enableSubmit(true);
    }
}
