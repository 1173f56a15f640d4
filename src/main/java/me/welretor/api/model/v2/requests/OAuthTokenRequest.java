package me.welretor.api.model.v2.requests;

/**
 * The body that links a social network account (user id and access token) to the user.
 */
public class OAuthTokenRequest {

    /**
     * Both values are null until set, and each setter replaces the earlier value.
     */
    private String facebookUserId;
    private String token;

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
