/*
 * Collects a sign-in email or username and hands the trimmed value to the base class's
 * authenticationHandler. Submission is allowed only once the input passes validation and the terms
 * checkbox is ticked. The submit button, the keyboard Done key and text edits all go through
 * getEmail, isContinueEnabled and startEmailAuthentication. The handler's outcome comes back
 * through handleAuthSuccess or handleAuthError, which set the activity result and finish. onCreate
 * must inflate the layout and inject the views before setupUI, because setupUI uses the injected
 * fields right away.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.WelreTorApplication;
import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;

import org.apache.commons.lang3.StringUtils;

public class SigninEnterEmailActivity extends SignInBaseActivity {
    @InjectView(R.id.emailAddress)
    protected EditText emailAddress;
    @InjectView(R.id.tos)
    protected CheckBox tos;
    @InjectView(R.id.privacy_policy_textView)
    protected TextView privacyPolicyText;
    /**
     * Set after the first text change, so the enterEmailTextField action is sent at most once per
     * activity instance. It is a plain field and starts false again if the activity is recreated.
     */
    private boolean misTextEnterActionTracked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the email form into the base layout's contentSection and attaches it, so
        // ButterKnife.inject on the next line can find emailAddress, tos and privacyPolicyText.
        // Injecting first would fail the required-view lookups.
        getLayoutInflater().inflate(R.layout.signin_email, (ViewGroup) findViewById(R.id.contentSection), true);
        ButterKnife.inject(this);
        setupUI();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so returning to this screen records the
        // view and loginFlowStart events again and saves the tracker again.
        trackEnterEmailActivityMetric();
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsConnected comes from the base class. When offline, a tap only shows the
                // alert, and no validation or request happens.
                if (!mIsConnected) {
                    showConnectionNotAvailableAlert();
                } else {
                    startEmailAuthentication();
                }
            }
        });

        // In username mode the hint changes, and shouldValidateEmailAddress also switches off the
        // email-format check.
        if (Utils.isUsingUserName(this)) {
            emailAddress.setHint(getResources().getString(R.string.username));
        }

        emailAddress.getBackground().setColorFilter(getResources().getColor(R.color.signin_light_grey_text), PorterDuff.Mode.SRC_IN);
        emailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only when the checkbox rule and isContinueEnabled both hold. The
                // method returns false in every case, so the event is not consumed and the default
                // Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && ((!privacyPolicyCheckboxEnabled() || (privacyPolicyCheckboxEnabled() && tos.isChecked())))
                        && isContinueEnabled()) {
                    startEmailAuthentication();
                }
                return false;
            }
        });

        emailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Rechecks the submit button on every keystroke. The metric below is sent only
                // once, and any showing alert is dismissed as soon as the field is non-empty.
                toggleSubmitButton();
                if (!misTextEnterActionTracked) {
                    Context appContext = getApplicationContext();
                    LoginFlowMetricsTracker tracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(appContext);
                    boolean isInitialLogin = tracker.getInitialLogin();
                    MetricBuilder.create()
                            .setMetricType("action")
                            .setIdentifier("enterEmailTextField")
                            .addMetadata("InitialLogin", isInitialLogin)
                            .addMetadata("View", "enterEmail")
                            .track();

                    misTextEnterActionTracked = true;
                }

                if (s.length() > 0 && mShowingAlert) {
                    hideAlert();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        // The box starts ticked only when the privacy-policy checkbox is enabled.
        // isContinueEnabled always requires tos.isChecked(), so an unticked box blocks submission
        // until the user ticks it.
        tos.setChecked(privacyPolicyCheckboxEnabled());
        setCheckboxText();
        tos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked() already reflects the toggle made by this click, so the metric
                // reports the new state.
                trackTOSClick(tos.isChecked());
                toggleSubmitButton();
            }
        });

        setUIState();
        startKeyboardListener();
    }

    @NonNull
    @Override
    protected String getEmail() {
        return emailAddress.getText().toString().trim();
    }

    @Override
    protected void setUIState() {
        // Resets the screen to its entry state: no alert, the field shown and focused, and submit
        // disabled until the input changes.
        hideAlert();
        emailAddress.setVisibility(View.VISIBLE);
        emailAddress.requestFocus();
        enableSubmit(false);
    }

    protected void startEmailAuthentication() {
        String emailAddress = getEmail();
        // The format is checked here too because the Done key and the button both reach this
        // method. With validation off, any text is sent, for example "bob" in username mode.
        if (shouldValidateEmailAddress() && !Utils.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            showAlert(R.string.invalid_email_format);
        } else {
            LoginFlowMetricsTracker tracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
            boolean isInitialLogin = tracker.getInitialLogin();
            MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("submitEmailButton")
                    .addMetadata("View", "enterEmail")
                    .addMetadata("Type", "keyboard")
                    .addMetadata("InitialLogin", isInitialLogin)
                    .addMetadata("EmailAddress", Utils.md5(emailAddress.toUpperCase()))
                    .track();

            // No password is sent at this step (null). The result arrives through
            // handleAuthSuccess or handleAuthError.
            authenticationHandler.authenticate(emailAddress, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, so the caller sees RESULT_CANCELED whatever text was entered.
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean shouldValidateEmailAddress() {
        // Validation needs both the validate_email_addresses resource to be true and username mode
        // to be off.
        return getResources().getBoolean(R.bool.validate_email_addresses) && !Utils.isUsingUserName(this);
    }

    @Override
    protected boolean isContinueEnabled() {
        String email = getEmail();
        // For "bob" with validation on, the text is non-empty but fails the pattern, so the result
        // is false; with validation off it passes. An empty string fails in both cases. The result
        // is then gated on the terms checkbox.
        boolean emailValid = email.length() > 0 && (Utils.EMAIL_ADDRESS.matcher(email).matches() || !shouldValidateEmailAddress());

        return emailValid && tos.isChecked();
    }

    @Override
    protected void handleAuthSuccess(GlobalUser globalUser) {
        // Saves the user and reloads mUsername from StateManager, so the base class holds the
        // stored name. It then marks the email step in the flow tracker and persists it before
        // finishing with RESULT_OK.
        authenticationHandler.saveGlobalUser(globalUser);
        mUsername = StateManager.getUsername(this);
        final LoginFlowMetricsTracker loginFlow = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        loginFlow.setEnterEmailActivityCalled(true);
        loginFlow.save(this, loginFlow);
        trackLoginSuccessMetric(true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void handleAuthError(ResponseException exception) {
        // Code 1404 also completes this step. The trimmed entry is kept through
        // StateManager.keepUsername, and the activity finishes with RESULT_OK. The success
        // checkpoint is sent with authSuccess false, which reports EventRegType "closed" on an
        // initial login.
        if (exception.getErrorCode() == 1404) {
            trackLoginSuccessMetric(false);
            StateManager.keepUsername(this, getEmail());
            setResult(RESULT_OK);
            finish();
        } else if (exception.getErrorCode() == 1405) {
            showNoAccessAlert();
        } else if (exception.getErrorCode() == 1405) {
            trackLoginError();
            showNoAccessAlert();
        } else if (exception.getErrorCode() == 1406) {
            showAlert(R.string.unknown_error_message);
            // For code 1406, besides the alert, the application's logged-out flag is set to false.
            WelreTorApplication.getInstance().setLoggedOut(false);
        } else {
            // Any code not matched above shows only the generic alert.
            showGenericAlert();
        }
    }

    private void trackTOSClick(final boolean selected) {
        final Context appContext = getApplicationContext();
        final LoginFlowMetricsTracker tracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(appContext);
        boolean isInitialLogin = tracker.getInitialLogin();
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("tosAgreeCheckBox")
                .addMetadata("InitialLogin", isInitialLogin)
                .addMetadata("ToggledTo", selected ? "on" : "off")
                .track();
    }

    private void trackLoginError() {
        LoginFlowMetricsTracker tracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        boolean isInitialLogin = tracker.getInitialLogin();
        MetricBuilder.create()
                .setMetricType("checkpoint")
                .addMetadata("InitialLogin", isInitialLogin)
                .addMetadata("EmailAddress", Utils.md5(emailAddress.getText().toString().toUpperCase()))
                .addMetadata("Reason", "emailNotFound")
                .setIdentifier("enterEmailLoginError")
                .track();
    }

    private void trackEnterEmailActivityMetric() {
        LoginFlowMetricsTracker loginFlowTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        // Marks the email step as reached and saves the tracker before the metrics are sent.
        loginFlowTracker.setEnterEmailActivityCalled(true);
        LoginFlowMetricsTracker.saveLoginFlowMetricsTracker(this, loginFlowTracker);

        boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin();
        MetricBuilder.create()
                .setMetricType("view")
                .addMetadata("InitialLogin", isInitialLogin)
                .addMetadata("TOSOption", privacyPolicyCheckboxEnabled())
                .setIdentifier("enterEmail")
                .track();

        MetricBuilder.create()
                .setMetricType("checkpoint")
                .setIdentifier("loginFlowStart")
                .addMetadata("InitialLogin", isInitialLogin)
                .addMetadata("InitialView", "enterEmail")
                .track();
    }

    private void trackLoginSuccessMetric(boolean authSuccess) {
        boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin();
        MetricBuilder mb = MetricBuilder.create()
                .setMetricType("checkpoint")
                .setIdentifier("enterEmailLoginSuccess")
                .addMetadata("InitialLogin", isInitialLogin)
                .addMetadata("EmailAddress", Utils.md5(getEmail()));

        // EventRegType is added only on an initial login: "open" from handleAuthSuccess and
        // "closed" from the 1404 branch.
        if (isInitialLogin) {
            mb.addMetadata("EventRegType", authSuccess ? "open" : "closed");
        }
        mb.track();
    }

    private void setCheckboxText() {
        CharSequence text;
        String eventPrivacyPolicyUrl = getString(R.string.event_privacy_policy_url);
        // LinkMovementMethod makes the links in the HTML text respond to taps.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        // A blank event policy URL (empty or whitespace) picks the text with two links. Otherwise
        // the format gets four arguments, with the event policy URL and title placed between the
        // terms and privacy policy URLs.
        if (StringUtils.isBlank(eventPrivacyPolicyUrl)) {
            text = Html.fromHtml(getString(
                    R.string.privacy_policy_checkbox_text_no_event_policy,
                    getString(R.string.terms_of_service_url), getString(R.string.privacy_policy_url)));
        } else {
            text = Html.fromHtml(getString(
                    R.string.privacy_policy_checkbox_text_event_policy,
                    getString(R.string.terms_of_service_url),
                    getString(R.string.event_privacy_policy_url),
                    getString(R.string.event_privacy_policy_title),
                    getString(R.string.privacy_policy_url)
            ));
        }
        privacyPolicyText.setText(text);
    }
}
