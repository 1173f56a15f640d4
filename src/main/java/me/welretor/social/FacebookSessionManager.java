package me.welretor.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import me.welretor.StateManager;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.util.DDLog;

/**
 * Stand-in for the Facebook SDK session through which the app connected the user's Facebook account (read
 * permission, profile screen) and posted updates to it (publish permission, UpdateFragment and
 * PublishToFacebookService). Facebook sign-in is an outside sign-in service, so this plays its part on the
 * device only: opening a session grants the permission at once, for an account id made from the app user's id,
 * and links the account on the event server as the real sign-in did (OAuth partner Facebook, with the token and
 * the account id); closing it forgets the permission, and with clearToken unlinks the account on the server; a post
 * is written to the log and sent nowhere. The callback hears of each change as it would from the SDK, later on
 * the main thread.
 */
public class FacebookSessionManager {

    private static final String TAG = FacebookSessionManager.class.getSimpleName();

    private static final String KEY_PERMISSION = "facebookSessionPermission";
    private static final String PERMISSION_READ = "read";
    private static final String PERMISSION_PUBLISH = "publish";
    /**
     * The account id is this prefix plus the app user id. User id "42" gives "1000042", and no
     * user id gives "100000".
     */
    private static final String ACCOUNT_ID_PREFIX = "10000";

    public interface FacebookCallback {
        void updateUIState(FacebookState state);

        void updateFacebookUserId(String facebookUserId);
    }

    public enum FacebookState {
        READ_PERM_GRANTED,
        READ_PERM_REVOKED,
        PUBLISH_PERM_GRANTED,
        POST_TO_FACEBOOK_SUCCESS,
        POST_TO_FACEBOOK_ERROR,
        ERROR_CLEAR_TOKEN
    }

    private final Context mContext;
    /** The screen the session is opened from: the server calls show their progress on it. */
    private final Context mScreenContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback mCallback;

    public FacebookSessionManager(Context context, FacebookCallback callback) {
        // Preferences are reached through the application context, which outlives the screen.
        mContext = context.getApplicationContext();
        mScreenContext = context;
        mCallback = callback;
    }

    /** Connects the account with read permission (the profile's Facebook button). */
    public void openSessionForRead() {
        // A session that already has publish permission is not downgraded when it is opened for
        // read.
        if (!PERMISSION_PUBLISH.equals(getPermission())) {
            StateManager.keepString(mContext, KEY_PERMISSION, PERMISSION_READ);
        }
        linkAccount();
        // The id is posted before the state. The handler runs posts in order, so the callback sees
        // the id first.
        deliverUserId(getAccountId());
        deliver(FacebookState.READ_PERM_GRANTED);
    }

    /** Connects the account with permission to post (the update screen's Facebook toggle). */
    public void openSessionForPublish() {
        StateManager.keepString(mContext, KEY_PERMISSION, PERMISSION_PUBLISH);
        linkAccount();
        deliverUserId(getAccountId());
        deliver(FacebookState.PUBLISH_PERM_GRANTED);
    }

    /**
     * Forgets the session. With clearToken the account is also unlinked: the callback gets a null account id.
     */
    public void closeSession(boolean clearToken) {
        // Clearing the permission makes publishToFacebook refuse until a session is opened for
        // publish again.
        StateManager.keepString(mContext, KEY_PERMISSION, null);
        if (clearToken) {
            // The server's answer is ignored. The callback gets the null id and READ_PERM_REVOKED
            // without waiting for it.
            BaseSocialProvider.deleteToken(mScreenContext, OAuthPartner.FACEBOOK, new UpdateUserCallback() {
                @Override
                public void userUpdated(User user) {
                }
            });
            deliverUserId(null);
        }
        deliver(FacebookState.READ_PERM_REVOKED);
    }

    /** Posts the message (and photo) to the account's timeline: logged only, nothing leaves the device. */
    public void publishToFacebook(String message, Uri photoUri) {
        // Read permission alone is not enough to post; without publish permission the callback
        // gets POST_TO_FACEBOOK_ERROR.
        if (!PERMISSION_PUBLISH.equals(getPermission())) {
            DDLog.w(TAG, "No permission to post to Facebook");
            deliver(FacebookState.POST_TO_FACEBOOK_ERROR);
            return;
        }
        DDLog.d(TAG, "Facebook stand-in, not sent: \"" + message + "\"" + (photoUri != null ? " with " + photoUri : ""));
        deliver(FacebookState.POST_TO_FACEBOOK_SUCCESS);
    }

    /** The result of the SDK's sign-in screen; the stand-in shows none, so there is nothing to finish. */
    public void updateSessionData(int requestCode, int resultCode, Intent data) {
    }

    /** Stops calling back (the screen or service is going away). */
    public void clearFacebookSM() {
        mCallback = null;
        // Drops deliveries that are posted but have not run yet. The handler belongs to this
        // manager, so only its own posts are removed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /** Stores the session's token and account id on the event server (users/me/oauth). */
    private void linkAccount() {
        OAuthTokenRequest token = new OAuthTokenRequest();
        // For account id "1000042" the token is "facebook-1000042".
        token.setToken("facebook-" + getAccountId());
        token.setFacebookUserId(getAccountId());
        // An anonymous subclass gives an instance to call updateToken on. The server's answer is
        // not waited for.
        new BaseSocialProvider() {
        }.updateToken(mScreenContext, OAuthPartner.FACEBOOK, token, new UpdateUserCallback() {
            @Override
            public void userUpdated(User user) {
            }
        });
    }

    private String getPermission() {
        return StateManager.getPersistedString(mContext, KEY_PERMISSION);
    }

    private String getAccountId() {
        String userId = StateManager.getUserId(mContext);
        return ACCOUNT_ID_PREFIX + (userId != null ? userId : "0");
    }

    private void deliver(final FacebookState state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // clearFacebookSM may run between the post and this run, so the callback can be
                // gone.
                if (mCallback != null) {
                    mCallback.updateUIState(state);
                }
            }
        });
    }

    private void deliverUserId(final String facebookUserId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.updateFacebookUserId(facebookUserId);
                }
            }
        });
    }
}
