package me.welretor.api;

/**
 * Which OAuth 1.0 token signs a request in the legacy (non identity) mode; see
 * {@link me.welretor.api.network.OAuthConsumerFactory}. The consumer is always the app bundle.
 */
public enum SigningMethod {

    /** The event user: user id and password token (from linkUser). */
    USER_PASSWORD_TOKEN,

    /** The global user: global user id and its password token (from sign-in); the exhibitor API wants it. */
    GLOBAL_USER_PASSWORD_TOKEN,

    /** The bundle only, no user token: calls made before anyone is signed in. */
    CONSUMER_ONLY
}
