package me.welretor.api;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.network.OAuthConsumerFactory;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthException;

/**
 * Holds the signed-in event user's credentials (when set, they are used instead of those StateManager keeps)
 * and signs URLs with OAuth 1.0 (all OAuth parameters and the signature in the query string), for the pages
 * and scripts that WebViews load straight from the event API.
 * Requests of the app itself are signed by {@link me.welretor.api.network.OAuthStack} or carry the identity
 * token ({@link me.welretor.api.network.ApiRequestStack}).
 */
public class RequestExecutor {

    private static final String TAG = LogUtils.getTag(RequestExecutor.class);
    private static final String BUNDLE_CREDENTIALS_PARAMS = "authbypasstoken=true&isbundlecredentials=1";

    private String mUserId;
    private String mPasswordToken;

    /**
     * Locked together with the read in signWithOAuth, so a signature never pairs a new user id
     * with the previous token.
     */
    public synchronized void setCredentials(String userId, String passwordToken) {
        mUserId = userId;
        mPasswordToken = passwordToken;
    }

    /** Signs the URL for the event user (with the bundle alone when nobody is signed in). */
    public String signWithOAuth(String url) {
        return signWithOAuth(url, SigningMethod.USER_PASSWORD_TOKEN);
    }

    public String signWithOAuth(String url, SigningMethod signingMethod) {
        WelreTorApplication app = WelreTorApplication.getInstance();
        OAuthConsumer consumer = new OAuthConsumerFactory(signingMethod, StateManager.getBundleId(app),
                StateManager.getBundleSecrete(app)).create();
        // Only the credential read is under the lock. The consumer is built and the URL signed
        // outside it.
        synchronized (this) {
            // Only USER_PASSWORD_TOKEN adds the user's token, and only once credentials are set.
            // Otherwise the consumer signs with the bundle id and secret alone.
            if (signingMethod == SigningMethod.USER_PASSWORD_TOKEN && mUserId != null) {
                consumer.setTokenWithSecret(mUserId, mPasswordToken);
            }
        }
        // The bundle parameters are added before signing so the signature covers them. For
        // example, "…/page" becomes "…/page?authbypasstoken=true&isbundlecredentials=1", and
        // "…/page?a=1" becomes "…/page?a=1&authbypasstoken=…".
        String unsigned = url + (url.contains("?") ? "&" : "?") + BUNDLE_CREDENTIALS_PARAMS;
        try {
            return consumer.sign(unsigned);
        } catch (OAuthException e) {
            DDLog.e(TAG, "Could not sign " + url, e);
            // On failure the caller gets the URL it passed in, without signature or bundle
            // parameters.
            return url;
        }
    }
}
