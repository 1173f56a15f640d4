package me.welretor.ui.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.onboarding.IdentityAuthenticator;
import me.welretor.ui.WebViewActivity;
import me.welretor.ui.util.KeyboardVisibilityHandler;

/**
 * The frame of the sign-in screens (e-mail, password, automatic login, "open your mail"): a header, an alert line,
 * the content section each screen inflates its own form into, the submit button, "contact support" and the
 * privacy policy link. It holds what those screens share: the authentication handler and its callbacks, the
 * onboarding state, the kept username, the network state, the alerts and the keyboard handling.
 * The views are injected by the sub-classes' ButterKnife.inject(this), after they have filled the content section.
 */
public abstract class SignInBaseActivity extends AppCompatActivity implements IdentityAuthenticator.AuthenticatorListener {

    // Error codes the identity authenticator maps the server's refusals to
    private static final int IS_ERROR_INVALID = 2500;
    private static final int IS_ERROR_EXPIRED = 2501;
    private static final int IS_ERROR_LOCKED = 2502;
    /**
     * Converted to pixels in setMargin; for example, 24 dp at density 3.0 gives a 72 px top
     * margin.
     */
    private static final int CONTACT_SUPPORT_TOP_MARGIN_DP = 24;

    @InjectView(R.id.submit_button)
    protected Button submitButton;
    @InjectView(R.id.contact_support)
    protected TextView contactSupport;
    @InjectView(R.id.signin_alert)
    protected TextView alertView;
    @InjectView(R.id.privacy_policy_link)
    protected TextView privacyPolicyLink;
    @InjectView(R.id.signin_header)
    protected View headerView;
    @InjectView(R.id.signin_footer)
    protected View footerView;

    protected AuthenticationHandler authenticationHandler;
    protected OnboardingState state;
    protected String mUsername;
    /**
     * Starts true so nothing reads as offline before the first check. onCreate and every onResume
     * read it again, and the receiver updates it while the screen is resumed.
     */
    protected boolean mIsConnected = true;
    protected boolean mShowingAlert = false;

    private KeyboardVisibilityHandler mKeyboardVisibilityHandler;
    /**
     * Registered only between onResume and onPause. While paused, mIsConnected can go stale until
     * the next onResume reads it.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsConnected = Utils.isNetworkConnected(context);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_base);
        state = new OnboardingState(this);
        mUsername = StateManager.getUsername(this);
        authenticationHandler = new AuthenticationHandler(this);
        authenticationHandler.setListener(this);
        mIsConnected = Utils.isNetworkConnected(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsConnected = Utils.isNetworkConnected(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The RECEIVER_NOT_EXPORTED flag exists from API 33. A not-exported receiver still gets
        // system broadcasts such as the connectivity change.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mConnectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mConnectivityReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that isn't registered
        // throws IllegalArgumentException, so both calls must stay in these paired callbacks.
        unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        // Null when the screen never called startKeyboardListener.
        if (mKeyboardVisibilityHandler != null) {
            mKeyboardVisibilityHandler.removeListener();
            mKeyboardVisibilityHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAuthenticationSuccess(GlobalUser globalUser) {
        handleAuthSuccess(globalUser);
    }

    @Override
    public void onAuthenticationError(String email, ResponseException e) {
        handleAuthError(e);
    }

    /**
     * Sets up the shared views; the sub-classes call it after ButterKnife.inject(this) and then set up their own.
     */
    protected void setupUI() {
        // Needs the injected views: called before ButterKnife.inject(this), it fails with a
        // NullPointerException.
        alertView.setVisibility(View.GONE);
        mShowingAlert = false;
        contactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSendSupportEmail();
                sendSupportEmail();
            }
        });
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackPrivacyPolicyClick();
                startActivity(WebViewActivity.createIntent(SignInBaseActivity.this, getString(R.string.privacy_policy_url)));
            }
        });
    }

    /** Puts the screen's fields into their initial state. */
    protected abstract void setUIState();

    /** Whether what the user entered lets the submit button go. */
    protected abstract boolean isContinueEnabled();

    /** The e-mail address (or username) this screen signs in with. */
    @NonNull
    protected abstract String getEmail();

    protected abstract void handleAuthSuccess(GlobalUser globalUser);

    protected abstract void handleAuthError(ResponseException exception);

    protected void trackSendSupportEmail() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("emailSupport")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    protected void trackPrivacyPolicyClick() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("privacyPolicy")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    protected void enableSubmit(boolean enabled) {
        submitButton.setEnabled(enabled);
        // A disabled button is also drawn at half opacity, so its state can be seen.
        submitButton.setAlpha(enabled ? 1f : 0.5f);
    }

    protected void toggleSubmitButton() {
        enableSubmit(isContinueEnabled());
    }

    /**
     * Whether the terms-of-service checkbox of the e-mail screen starts ticked.
     */
    protected boolean privacyPolicyCheckboxEnabled() {
        return getResources().getBoolean(R.bool.privacy_policy_checkbox_enabled);
    }

    protected void showAlert(@StringRes int messageId) {
        showAlert(getString(messageId));
    }

    protected void showAlert(String message) {
        alertView.setText(message);
        alertView.setVisibility(View.VISIBLE);
        mShowingAlert = true;
    }

    protected void hideAlert() {
        alertView.setVisibility(View.GONE);
        mShowingAlert = false;
    }

    protected void showGenericAlert() {
        showAlert(R.string.generic_error_message);
    }

    protected void showIncorrectPasswordAlert() {
        showAlert(R.string.signin_incorrect_password);
    }

    protected void showNoAccessAlert() {
        showAlert(R.string.signin_no_access);
    }

    protected void showConnectionNotAvailableAlert() {
        showAlert(R.string.network_not_available);
    }

    /**
     * Shows the message for an identity-service refusal (see IdentityAuthenticator's error codes).
     */
    protected void showISAuthenticateError(int errorCode) {
        switch (errorCode) {
            case IS_ERROR_INVALID:
                showIncorrectPasswordAlert();
                break;
            case IS_ERROR_EXPIRED:
                showAlert(R.string.signin_expired);
                break;
            case IS_ERROR_LOCKED:
                showAlert(R.string.signin_account_locked);
                break;
            // For any other code, an offline device gets the no-network message instead of the
            // generic one. mIsConnected is only as fresh as the last check or broadcast.
            default:
                if (!mIsConnected) {
                    showConnectionNotAvailableAlert();
                } else {
                    showGenericAlert();
                }
                break;
        }
    }

    /**
     * Hides the header and the footer while the soft keyboard is up, so the form and its button stay in view.
     */
    protected void startKeyboardListener() {
        // A second call keeps the first handler, so header and footer never get two listeners.
        // onDestroy removes it.
        if (mKeyboardVisibilityHandler != null) {
            return;
        }
        mKeyboardVisibilityHandler = new KeyboardVisibilityHandler(getWindow(), new KeyboardVisibilityHandler.KeyboardVisibleListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight, int visibleDecorViewHeight, int decorViewHeight) {
                headerView.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight, int visibleDecorViewHeight, int decorViewHeight) {
                headerView.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Gives the view a top margin, for the screens whose content has no field of its own above the button.
     */
    protected void setMargin(View view) {
        // The view's layout params must be MarginLayoutParams, that is, its parent must support
        // margins, or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Dp to pixels, rounded to the nearest pixel.
        int top = Math.round(CONTACT_SUPPORT_TOP_MARGIN_DP * getResources().getDisplayMetrics().density);
        // Only the top margin changes. setLayoutParams makes the view lay out again with it.
        params.setMargins(params.leftMargin, top, params.rightMargin, params.bottomMargin);
        view.setLayoutParams(params);
    }

    private void sendSupportEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.signin_support_email), null));
        // The subject is formatted with the app's name.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.signin_support_email_subject, getString(R.string.app_name)));
        // Without an app that handles mailto, startActivity would throw ActivityNotFoundException,
        // so a toast is shown instead.
        if (Utils.canIntentBeHandled(this, intent)) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.action_cannot_be_handled, Toast.LENGTH_SHORT).show();
        }
    }
}
