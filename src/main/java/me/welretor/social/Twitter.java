package me.welretor.social;

import android.app.Activity;
import android.content.Intent;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for Twitter Kit, through which the app connected the user's Twitter account (profile screen, update
 * screen) and tweeted check-ins. Twitter sign-in is an outside sign-in service, so this plays its part on the
 * device only: connecting signs in at once to an account named after the app user (kept in the app's
 * preferences) and links it on the event server as the real sign-in did (OAuth partner Twitter); disconnecting
 * forgets it and unlinks it; a tweet is written to the log and sent nowhere.
 */
public class Twitter extends BaseSocialProvider {

    private static final String TAG = Twitter.class.getSimpleName();
    private static final String KEY_ACCOUNT = "twitterAccount";
    private static final int AUTH_REQUEST_CODE = 140;

    /**
     * The sign-in client whose request code, 140, picks which results onActivityResult hands on.
     */
    private final AuthClient mAuthClient = new AuthClient();

    /** The screen the account is connected from is handed to each call. */
    public Twitter(Activity activity) {
    }

    /** Whether a Twitter account is connected on this device. */
    public static boolean isConnected() {
        // A blank or cleared account counts as not connected, so clearing the key with null
        // disconnects the account.
        return StringUtils.isNotBlank(StateManager.getPersistedString(WelreTorApplication.getInstance(), KEY_ACCOUNT));
    }

    /** Tweets the check-in text: logged only, nothing leaves the device. */
    public static void postCheckin(Activity activity, String text) {
        if (!isConnected()) {
            DDLog.w(TAG, "No Twitter account connected; nothing tweeted");
            return;
        }
        DDLog.d(TAG, "Twitter stand-in, not sent for @" + StateManager.getPersistedString(activity, KEY_ACCOUNT) + ": \"" + text + "\"");
    }

    public void connectAccount(final Activity activity) {
        User user = StateManager.getUser(activity);
        String userId = StateManager.getUserId(activity);
        // The account is the user's Twitter name without a leading "@", so "@abc" gives "abc".
        // When the user has no Twitter name, it is "user" plus the user id.
        String account = user != null && StringUtils.isNotBlank(user.getTwitterUserName())
                ? StringUtils.removeStart(user.getTwitterUserName(), "@") : "user" + userId;
        // The account is kept before the server answers, so isConnected is true at once. The
        // callback clears it again if the link fails.
        StateManager.keepString(activity, KEY_ACCOUNT, account);

        OAuthTokenRequest token = new OAuthTokenRequest();
        // The token is made from the account name: account "abc" gives "twitter-abc".
        token.setToken("twitter-" + account);
        updateToken(activity, OAuthPartner.TWITTER, token, new UpdateUserCallback() {
            @Override
            public void userUpdated(User updatedUser) {
                if (updatedUser == null) {
                    // the server did not take the link: the account is not connected
                    StateManager.keepString(activity, KEY_ACCOUNT, null);
                }
            }
        });
    }

    public void disconnnectAccount(Activity activity) {
        // The account and pushing to Twitter are cleared before the server answers. The callback
        // ignores the result, so the device stays disconnected even if unlinking fails.
        StateManager.keepString(activity, KEY_ACCOUNT, null);
        StateManager.setPushToTwitter(activity, false);
        deleteToken(activity, OAuthPartner.TWITTER, new UpdateUserCallback() {
            @Override
            public void userUpdated(User user) {
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with the client's request code are handed on; any other result is ignored
        // here.
        if (requestCode == mAuthClient.getRequestCode()) {
            mAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public AuthClient getTwitterAuthClient() {
        return mAuthClient;
    }

    /**
     * The sign-in client: the request code its sign-in screen would answer with. The stand-in starts no
     * screen, so there is never a result to finish.
     */
    public static class AuthClient {

        public int getRequestCode() {
            return AUTH_REQUEST_CODE;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
