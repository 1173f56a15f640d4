/*
 * Builds a signpost OAuthConsumer from the bundle id and secret and adds a user token chosen by
 * the SigningMethod. State is read from StateManager on each create call, so a later login or
 * logout shows up in the next consumer.
 */
package me.welretor.api.network;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.SigningMethod;
import me.welretor.model.GlobalUser;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

public class OAuthConsumerFactory {

    private SigningMethod mSigningMethod;
    private String mBundleId;
    private String mBundleSecrete;

    public OAuthConsumerFactory(SigningMethod signingMethod, String bundleId, String bundleSecrete) {
        this.mSigningMethod = signingMethod;
        this.mBundleId = bundleId;
        this.mBundleSecrete = bundleSecrete;
    }

    public OAuthConsumer create() {
        OAuthConsumer oAuthConsumer = new DefaultOAuthConsumer(mBundleId, mBundleSecrete);
        switch (mSigningMethod) {
            case USER_PASSWORD_TOKEN: {
                String userId = StateManager.getUserId(WelreTorApplication.getInstance());
                String passwordToken = StateManager.getPasswordToken(WelreTorApplication.getInstance());
                // The token is set only when a user id is stored; the password token may still be
                // null.
                if (userId != null) {
                    oAuthConsumer.setTokenWithSecret(userId, passwordToken);
                }
                break;
            }
            case GLOBAL_USER_PASSWORD_TOKEN: {
                GlobalUser globalUser = StateManager.getGlobalUser(WelreTorApplication.getInstance());
                if (globalUser != null) {
                    oAuthConsumer.setTokenWithSecret(globalUser.getId(), globalUser.getPasswordToken());
                }
                break;
            }
            // Any other signing method gets a consumer with no token.
            default: {
                break;
            }
        }
        return oAuthConsumer;
    }


}
