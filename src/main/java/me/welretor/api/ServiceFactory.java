/*
 * Builds a new ServiceInfo by reading fixed keys from the held Properties and copying each value
 * into one setter. Every value is trimmed, and URL values also lose their trailing slashes. A
 * missing key leaves the matching field null.
 */
package me.welretor.api;

import java.util.Properties;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * Makes the {@link ServiceInfo} (where the servers are and the app's credentials for them) from the
 * properties of the assets file that {@link me.welretor.module.AppModule} loads.
 */
public class ServiceFactory {

    public static final String BUNDLE_ID = "bundle.id";
    public static final String BUNDLE_SECRET = "bundle.secret";
    public static final String IDENTITY_URL = "identity.url";
    public static final String IDENTITY_CLIENT_ID = "identity.client.id";
    public static final String IDENTITY_CLIENT_SECRET = "identity.client.secret";
    public static final String API_NAMESPACE = "api.namespace";
    public static final String API_V2_URL = "api.v2.url";
    public static final String API_EXHIBITOR_URL = "api.exhibitor.url";
    public static final String API_CHAT_URL = "api.chat.url";
    public static final String API_CHAT_WSS_URL = "api.chat.wss.url";
    public static final String API_RECOMMENDATION_URL = "api.recommendation.url";

    private final Properties mProperties;

    public ServiceFactory(Properties properties) {
        // Only the reference is kept and nothing is read until getServiceInfo runs, so later
        // changes to the properties show in later results.
        mProperties = properties;
    }

    public ServiceInfo getServiceInfo() {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setBundleId(get(BUNDLE_ID));
        serviceInfo.setBundleSecrete(get(BUNDLE_SECRET));
        serviceInfo.setIdentityUrl(getUrl(IDENTITY_URL));
        serviceInfo.setIdentityIdentifier(get(IDENTITY_CLIENT_ID));
        serviceInfo.setIdentitySecret(get(IDENTITY_CLIENT_SECRET));
        serviceInfo.setApiNameSpace(get(API_NAMESPACE));
        serviceInfo.setApiV2Url(getUrl(API_V2_URL));
        serviceInfo.setExhibitorApiUrl(getUrl(API_EXHIBITOR_URL));
        serviceInfo.setApiChatUrl(getUrl(API_CHAT_URL));
        serviceInfo.setApiChatWSSUrl(getUrl(API_CHAT_WSS_URL));
        serviceInfo.setApiRecommendationUrl(getUrl(API_RECOMMENDATION_URL));
        return serviceInfo;
    }

    private String get(String key) {
        String value = mProperties.getProperty(key);
        // A missing key yields null instead of an exception; surrounding whitespace is removed, so
        // " x " becomes "x".
        return value == null ? null : value.trim();
    }

    /** A base URL; the services add "/" and the path themselves, so a trailing slash is dropped. */
    private String getUrl(String key) {
        String url = get(key);
        while (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
