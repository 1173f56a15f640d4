/*
 * The password step of sign-in. It sends mUsername, held by the base class, together with the
 * typed password to authenticationHandler from the submit button or the keyboard. The password
 * starts out visible, and an icon swaps the field's original TransformationMethod back in to hide
 * it. The reset link opens a web view when an SSO reset URL is set, and otherwise opens a dialog
 * that asks the handler to reset the password for getEmail(). Results return through
 * handleAuthSuccess and handleAuthError. onCreate must inflate the layout and inject the views
 * before setupUI runs.
 */
package me.welretor.ui.onboarding;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Locale;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;
import me.welretor.ui.WebViewActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public class SigninEnterPasswordActivity extends SignInBaseActivity {
    @InjectView(R.id.password_visibility)
    protected ImageView password_visibility;
    @InjectView(R.id.password)
    protected EditText password;
    @InjectView(R.id.reset_password)
    protected TextView resetPassword;

    /**
     * Holds the transformation the field had from the layout, saved before it is cleared, so
     * hiding the password can restore it.
     */
    private TransformationMethod transformationMethod;
    /**
     * Starts true to match setupUI, which removes the transformation so the password shows as
     * plain text.
     */
    private boolean passwordTextVisible = true;
    private boolean misTextEnterActionTracked = false;
    /**
     * Read once in onCreate. Several action metrics use this value, while the view and
     * reset-dialog metrics look the tracker up again.
     */
    private boolean mInitialLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.signin_password, (ViewGroup) findViewById(R.id.contentSection), true);
        ButterKnife.inject(this);
        // Read before setupUI because the listeners attached there use mInitialLogin.
        mInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(getApplicationContext()).getInitialLogin();
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackEnterPasswordActivityMetric();
    }

    @Override
    protected void setupUI() {
        super.setupUI();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsConnected) {
                    showConnectionNotAvailableAlert();
                } else {
                    // Sends the password as typed, without trimming.
                    authenticationHandler.authenticate(mUsername, password.getText().toString());
                }
            }
        });

        password.getBackground().setColorFilter(getResources().getColor(R.color.signin_light_grey_text), PorterDuff.Mode.SRC_IN);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (!misTextEnterActionTracked) {
                    MetricBuilder.create()
                            .setMetricType("action")
                            .setIdentifier("enterPasswordTextField")
                            .addMetadata("InitialLogin", mInitialLogin)
                            .addMetadata("View", "enterPassword")
                            .track();
                    misTextEnterActionTracked = true;
                }

                // Turns submit on for any non-empty text and off when the field is empty. It also
                // hides a showing alert once text exists.
                if (submitButton != null) {
                    enableSubmit(s.length() > 0);
                }
                if (s.length() > 0 && mShowingAlert) {
                    hideAlert();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for every editor action, before the Done check. handleAuthSuccess also
                // calls trackSubmitButton.
                trackSubmitButton();
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String passwordString = password.getText().toString();
                    authenticationHandler.authenticate(mUsername, passwordString);
                }
                return false;
            }
        });
        // Must come before the reset to null. In the other order null would be saved, and the hide
        // toggle could not mask the text.
        transformationMethod = password.getTransformationMethod();
        password.setTransformationMethod(null);

        password_visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordTextVisible = !passwordTextVisible;
                // After each swap, setSelection puts the cursor back at the end of the text.
                if (passwordTextVisible) {
                    password_visibility.setImageResource(R.drawable.defaultshown);
                    password.setTransformationMethod(null);
                    password.setSelection(password.getText().length());
                } else {
                    password_visibility.setImageResource(R.drawable.hidden);
                    password.setTransformationMethod(transformationMethod);
                    password.setSelection(password.getText().length());
                }
                // Called after the flip, so ToggledTo reports the new state.
                trackShowPasswordOptions();
            }
        });

        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsConnected) {
                    showConnectionNotAvailableAlert();
                } else {

                    MetricBuilder.create()
                            .setMetricType("action")
                            .setIdentifier("resetPasswordButton")
                            .addMetadata("InitialLogin", mInitialLogin)
                            .addMetadata("View", "enterPassword")
                            .track();

                    String ssoUrl = getString(R.string.sso_reset_password_url);

                    // A non-blank sso_reset_password_url is opened in WebViewActivity. A blank one
                    // falls back to the in-app dialog.
                    if (StringUtils.isNotBlank(ssoUrl)) {
                        Intent intent = WebViewActivity.createIntent(SigninEnterPasswordActivity.this, ssoUrl);
                        startActivity(intent);
                    } else {
                        showResetPasswordAlert();
                    }
                }
            }
        });

        setUIState();
        startKeyboardListener();
    }

    @NonNull
    @Override
    protected String getEmail() {
        // Returns the username held by the base class, not any field on this screen. The reset
        // dialog's title and request both use it.
        return mUsername;
    }

    @Override
    protected void setUIState() {
        hideAlert();
        password.requestFocus();
        enableSubmit(false);
    }

    @Override
    protected boolean isContinueEnabled() {
        // Any non-empty text counts, including spaces only, because there is no trimming.
        return password.getText().toString().length() > 0;
    }

    @Override
    protected void handleAuthSuccess(GlobalUser globalUser) {
        authenticationHandler.saveGlobalUser(globalUser);
        final LoginFlowMetricsTracker loginFlow = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        // Marks the password step and persists the tracker, then hides the keyboard before
        // finishing with RESULT_OK.
        loginFlow.setEnterPasswordActivityCalled(true);
        loginFlow.save(this, loginFlow);
        trackSubmitButton();
        UIUtils.hideKeyboard(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void handleAuthError(ResponseException exception) {
        UIUtils.hideKeyboard(this);
        // With the identity service, every code goes to showISAuthenticateError. Otherwise code
        // 1401 shows the incorrect-password alert and any other code the generic alert.
        if (authenticationHandler.isIdentityService()) {
            showISAuthenticateError(exception.getErrorCode());
        } else if (exception.getErrorCode() == 1401) {
            showIncorrectPasswordAlert();
        } else {
            showGenericAlert();
        }
    }

    @Override
    public void onBackPressed() {
        // Unless onboarding is in the REQUEST_AUTOMATIC_LOGIN_EMAIL state, backing out calls
        // clearUserAndEvent(false) before cancelling.
        if (state.getOnboardingState() != OnboardingState.State.REQUEST_AUTOMATIC_LOGIN_EMAIL) {
           state.clearUserAndEvent(false);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showResetPasswordAlert() {
        AlertDialog.Builder forgotPasswordAlert = new AlertDialog.Builder(this)
                .setTitle(String.format(Locale.getDefault(), getString(R.string.reset_password_for_email), getEmail()))
                .setPositiveButton(R.string.login_reset_password, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Connectivity is checked when the button is tapped, not when the dialog
                        // was opened.
                        if (!mIsConnected) {
                            showConnectionNotAvailableAlert();
                        } else {
                            trackSubmitResetPasswordButton();
                            authenticationHandler.resetPassword(getEmail());
                        }
                    }
                })
                .setNegativeButton(me.welretor.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        trackResetCancelButton();
                    }
                });

        forgotPasswordAlert.show();
    }

    private void trackSubmitResetPasswordButton() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("submitResetPasswordButton")
                .addMetadata("View", "enterPassword")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    private void trackResetCancelButton() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("cancelResetPasswordButton")
                .addMetadata("View", "enterPassword")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    private void trackEnterPasswordActivityMetric() {
        Context appContext = getApplicationContext();
        LoginFlowMetricsTracker tracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(appContext);
        tracker.setEnterPasswordActivityCalled(true);
        // Uses the application context to look up and save the tracker after marking the password
        // step.
        LoginFlowMetricsTracker.saveLoginFlowMetricsTracker(appContext, tracker);
        boolean isInitialLogin = tracker.getInitialLogin();
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("enterPassword")
                .addMetadata("InitialLogin", isInitialLogin)
                .track();
    }

    private void trackSubmitButton() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("submitPasswordButton")
                .addMetadata("View", "enterPassword")
                .addMetadata("InitialLogin", mInitialLogin)
                .addMetadata("Type", "keyboard")
                .track();
    }

    private void trackShowPasswordOptions() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("showPasswordOptionButton")
                .addMetadata("InitialLogin", mInitialLogin)
                .addMetadata("ToggledTo", passwordTextVisible ? "on" : "off")
                .track();
    }
}
