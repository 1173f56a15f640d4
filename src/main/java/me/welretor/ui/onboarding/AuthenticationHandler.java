/*
 * Runs sign-in and password reset against one of two backends, chosen once from the
 * identity_service_authentication boolean resource. Identity-service calls go through
 * IdentityAuthenticator, which reports back to this object as its listener; the V2 path calls
 * ServerApi directly and stores the returned user in StateManager. Both paths end in
 * onAuthenticationSuccess or onAuthenticationError, which forward to the listener given by
 * setListener, or drop the result if none is set. The constructor also makes sure a per-install ID
 * exists, which the V2 login sends.
 */
package me.welretor.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.List;
import java.util.UUID;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.ResetPasswordISResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.onboarding.IdentityAuthenticator;

import org.apache.commons.lang3.StringUtils;

public class AuthenticationHandler  implements IdentityAuthenticator.AuthenticatorListener {

    protected Activity activity;
    protected IdentityAuthenticator.AuthenticatorListener listener;
    protected boolean isIdentityService;
    /**
     * Created with this object as its listener, so its results arrive through the two callback
     * methods below.
     */
    protected IdentityAuthenticator mIdentityAuthenticator;
    private String mInstallId;

    public AuthenticationHandler(Activity activity){
        this.activity = activity;
        isIdentityService = activity.getResources().getBoolean(R.bool.identity_service_authentication);
        mIdentityAuthenticator = new IdentityAuthenticator(activity, this);
        // On first use a random UUID is created and saved; later instances read it back, so every
        // V2 login sends the same ID.
        if (StringUtils.isEmpty(StateManager.getInstallId(activity))) {
            mInstallId = UUID.randomUUID().toString();
            StateManager.keepInstallId(activity, mInstallId);
        } else {
            mInstallId = StateManager.getInstallId(activity);
        }
    }

    /**
     * Should be set before authenticate; results that arrive while it is null are discarded.
     */
    public void setListener(IdentityAuthenticator.AuthenticatorListener listener) {
        this.listener = listener;
    }

    public boolean isIdentityService() {
        return isIdentityService;
    }

    public void authenticate(String emailAddress, String password) {
        if (isIdentityService) {
            authenticateIdentity(emailAddress, password);
        } else {
            authenticateV2(emailAddress, password);
        }
    }

    public void authenticateCode(String code, String redirectUrl) {
        // Always handled by the identity authenticator, whatever isIdentityService says.
        mIdentityAuthenticator.authenticateCode(code, redirectUrl);
    }

    public void resetPassword(String username) {
        if (isIdentityService) {
            resetPasswordIS(username);
        } else {
            resetPasswordV2(username);
        }
    }

    @Override
    public void onAuthenticationSuccess(GlobalUser globalUser) {
        if (listener != null)
            listener.onAuthenticationSuccess(globalUser);
    }

    @Override
    public void onAuthenticationError(String email, ResponseException e) {
        if (listener != null)
            listener.onAuthenticationError(email, e);
    }

    private void authenticateIdentity(String emailAddress, String password) {
        // A blank email throws instead of reaching the listener, so callers must check input
        // first.
        if (StringUtils.isBlank(emailAddress)) {
            throw new IllegalArgumentException("Identity service login needs email to work");
        }
        if (StringUtils.isNotBlank(password)) {
            mIdentityAuthenticator.authenticateIdentity(emailAddress, password);
        } else {
            mIdentityAuthenticator.authenticateEmail(emailAddress);
        }
    }

    private void authenticateV2(final String emailAddress, String password) {
        GlobalUser globalUser = StateManager.getGlobalUser(activity);
        // When the stored user's name equals emailAddress, that user is reused without a network
        // call and success is reported at once; the password is not used on this branch, and
        // emailAddress must be non-null here when a user is stored.
        if (globalUser != null && emailAddress.equals(globalUser.getUserName())) { //Skip authentication, we have a token
            StateManager.setGlobalUser(activity, globalUser);
            onAuthenticationSuccess(globalUser);
        } else { //Clear
            // Otherwise saved preferences and the stored user are cleared before the request; the
            // flag passed says whether a password was given.
            StateManager.clearSharedPref(activity, StringUtils.isNotEmpty(password));
            StateManager.clearGlobalUser(activity);
            // The callback shows a progress dialog while the login request runs.
            ServerApi.authenticateV2(emailAddress, password, mInstallId, new NetworkRequestProgressDialogCallback<List<GlobalUser>>(activity, R.string.login_logging_in) {
                @Override
                public void onResult(ApiResponse<List<GlobalUser>> response) {
                    // Only the first user of a non-empty list is used; a null or empty response
                    // reports neither success nor error.
                    if (response != null && response.getValue() != null && !response.getValue().isEmpty()) {
                        GlobalUser user = response.getValue().get(0);
                        onGlobalUser(user);
                    }
                }

                @Override
                public void onError(ResponseException e) {
                    onAuthenticationError(emailAddress, e);
                }

            });
        }
    }

    private void onGlobalUser(GlobalUser user) {
        StateManager.setGlobalUser(activity, user);
        onAuthenticationSuccess(user);
    }

    /**
     * Unlike onGlobalUser, this also keeps the user name in StateManager.
     */
    protected void saveGlobalUser(GlobalUser globalUser) {
        String username = globalUser.getUserName();
        StateManager.keepUsername(activity, username);
        StateManager.setGlobalUser(activity, globalUser);
    }

    private void resetPasswordIS(final String username) {
        ServerApi.resetPasswordIdentity(username, new IdentityRequestCallback<ResetPasswordISResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error, whatever its cause, shows the "does not exist" message.
                Toast.makeText(AuthenticationHandler.this.activity, getResetPasswordBadEmailAddressMessage(username), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ResetPasswordISResponse response) {
                openEmailActivity();
            }
        });
    }
    private void openEmailActivity() {
        Intent intent = new Intent(this.activity, OpenEmailActivity.class);
        this.activity.startActivity(intent);
    }

    private void resetPasswordV2(final String username) {
        ServerApi.resetPasswordV2(username, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleServerError(ResponseException exception) {
                // Only server error code 1106 shows a message; other server errors show nothing
                // here.
                if (exception.getErrorCode() == 1106) {
                    Toast.makeText(AuthenticationHandler.this.activity, getResetPasswordBadEmailAddressMessage(username), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void handleResponse(ApiResponse<Boolean> response) {
                openEmailActivity();
            }
        });
    }

    private String getResetPasswordBadEmailAddressMessage(String username) {
        // With user names the message includes the given name; otherwise the email-address string
        // is used with no argument.
        return Utils.isUsingUserName(activity)
                ? activity.getString(R.string.username_does_not_exist,username)
                : activity.getString(R.string.email_address_s_does_not_exist);
    }
}
