/*
 * Shows a screen saying an email has been sent, then lets the user open their mail app. The text
 * and a type tag, used on every metric, depend on whether a MESSAGE_ARG extra was passed: with
 * one, the given message is shown and the type is "autoLogin"; without one, a reset-password
 * message naming the stored username is shown and the type is "resetPassword". setupUI runs in
 * onCreate, before onResume, so mType is set before the view metric is sent. The submit button
 * opens the mail app and finishes this screen; the sign-in hooks from SignInBaseActivity do no
 * work here.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;

public class OpenEmailActivity extends SignInBaseActivity {

    public static final String MESSAGE_ARG = "message";

    @InjectView(R.id.email_sent_message)
    protected TextView emailSentView;

    private String mType;

    /**
     * Passing a message puts the screen in "autoLogin" mode; FLAG_ACTIVITY_REORDER_TO_FRONT brings
     * an existing instance of this activity to the front rather than stacking a new one.
     */
    public static Intent createItent(Context context, @NonNull String message) {
        Intent intent = new Intent(context, OpenEmailActivity.class);
        intent.putExtra(MESSAGE_ARG, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the contentSection container before ButterKnife.inject runs, so
        // email_sent_message exists when the views are bound.
        getLayoutInflater().inflate(R.layout.open_email_layout, (ViewGroup) findViewById(R.id.contentSection), true);
        ButterKnife.inject(this);
        // Must follow injection, because setupUI writes to emailSentView and configures
        // submitButton.
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the mType that setupUI set in onCreate; the submit button is re-enabled on every
        // resume.
        trackOpenEmailActivityMetric();
        enableSubmit(true);
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        setMargin(contactSupport);
        // Only the presence of the extra decides the mode; an extra holding an empty string still
        // selects "autoLogin".
        if(getIntent().hasExtra(MESSAGE_ARG)){
            emailSentView.setText(getIntent().getStringExtra(MESSAGE_ARG));
            mType = "autoLogin";
        }
        else{
            emailSentView.setText(getString(R.string.reset_password_email_sent_message, StateManager.getUsername(this)));
            mType = "resetPassword";
        }
        submitButton.setText(R.string.open_mail_app_button);
        submitButton.setAllCaps(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, an alert is shown and the screen stays open.
                if (!mIsConnected) {
                    showConnectionNotAvailableAlert();
                } else {
                    trackOpenEmailAppButton();
                    // ACTION_MAIN with CATEGORY_APP_EMAIL launches the device's mail app, and
                    // finish removes this screen from the back stack.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void trackPrivacyPolicyClick() {
        MetricBuilder.create().setMetricType("action").setIdentifier("privacyPolicy").addMetadata("View", "enterEmail").addMetadata("View", "emailLoginSent").addMetadata("Type", mType).addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin()).track();
    }

    @Override
    @NonNull
    protected String getEmail() {
        return null;
    }

    /**
     * This screen has no input field and performs no authentication, so these base-class hooks are
     * empty and continue is never enabled.
     */
    @Override
    protected void setUIState() {

    }

    @Override
    protected boolean isContinueEnabled() {
        return false;
    }

    @Override
    protected void handleAuthSuccess(GlobalUser globalUser) {

    }

    @Override
    protected void handleAuthError(ResponseException e) {

    }

    @Override
    protected void trackSendSupportEmail() {
        // Support-email metric tagged with this screen's view name, the mode type and the
        // initial-login flag.
        MetricBuilder.create().setMetricType("action").setIdentifier("emailSupport").addMetadata("View", "emailLoginSent").addMetadata("Type", mType).addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin()).track();
    }

    private void trackOpenEmailAppButton(){
        MetricBuilder.create().setMetricType("action").setIdentifier("openMailApp").addMetadata("Type", mType).addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin()).track();

    }
    /**
     * View metric sent from onResume, so it fires on each return to this screen, not just on the
     * first display.
     */
    private void trackOpenEmailActivityMetric() {
        MetricBuilder.create().setMetricType("view").setIdentifier("emailLoginSent").addMetadata("Type", mType).addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin()).track();
    }
}
