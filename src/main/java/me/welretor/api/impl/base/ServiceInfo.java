/*
 * Mutable holder for the bundle credentials, the identity credentials and the base URLs that
 * BaseService joins with action paths. Values are set one by one through setters and returned
 * unchanged by the getters. getAuthorizationHeader derives HTTP Basic credentials from the
 * identity identifier and secret.
 */
package me.welretor.api.impl.base;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class ServiceInfo {
    private String bundleId;
    private String bundleSecrete;

    private String identityIdentifier;
    private String identitySecret;
    private String identityUrl;

    private String apiNameSpace;
    /**
     * BaseService joins these base URLs to action paths with "/", so a trailing slash here would
     * produce a double slash.
     */
    private String apiV2Url;
    private String exhibitorApiUrl;
    private String apiChatUrl;
    private String apiRecommendationUrl;
    private String apiChatWSSUrl;

    public String getApiRecommendationUrl() {
        return apiRecommendationUrl;
    }

    public void setApiRecommendationUrl(String apiRecommendationUrl) {
        this.apiRecommendationUrl = apiRecommendationUrl;
    }


    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getBundleSecrete() {
        return bundleSecrete;
    }

    public void setBundleSecrete(String bundleSecrete) {
        this.bundleSecrete = bundleSecrete;
    }

    public String getIdentityIdentifier() {
        return identityIdentifier;
    }

    public void setIdentityIdentifier(String identityIdentifier) {
        this.identityIdentifier = identityIdentifier;
    }

    public String getIdentitySecret() {
        return identitySecret;
    }

    public void setIdentitySecret(String identitySecret) {
        this.identitySecret = identitySecret;
    }

    public String getIdentityUrl() {
        return identityUrl;
    }

    public void setIdentityUrl(String identityUrl) {
        this.identityUrl = identityUrl;
    }

    public String getApiNameSpace() {
        return apiNameSpace;
    }

    public void setApiNameSpace(String apiNameSpace) {
        this.apiNameSpace = apiNameSpace;
    }

    public String getApiV2Url() {
        return apiV2Url;
    }

    public void setApiV2Url(String apiV2Url) {
        this.apiV2Url = apiV2Url;
    }

    public String getExhibitorApiUrl() {
        return exhibitorApiUrl;
    }

    public void setExhibitorApiUrl(String exhibitorApiUrl) {
        this.exhibitorApiUrl = exhibitorApiUrl;
    }

    public String getApiChatUrl() {
        return apiChatUrl;
    }

    public void setApiChatUrl(String apiChatUrl) {
        this.apiChatUrl = apiChatUrl;
    }

    public String getApiChatWSSUrl() {
        return apiChatWSSUrl;
    }

    public void setApiChatWSSUrl(String apiChatWSSUrl) {
        this.apiChatWSSUrl = apiChatWSSUrl;
    }

    /**
     * Builds a new map on each call. Identifier "abc" and secret "xyz" give "abc:xyz", sent as
     * "Basic YWJjOnh5eg==". NO_WRAP keeps the value on one line, and a null part is encoded as the
     * text "null". getBytes uses the platform default charset.
     */
    public Map<String, String> getAuthorizationHeader() {
        Map<String, String> header = new HashMap<>();

        String authorizationHeader = getIdentityIdentifier() + ":" + getIdentitySecret();
        String encodedAuthenticationString = Base64.encodeToString(authorizationHeader.getBytes(), Base64.NO_WRAP);

        header.put("Authorization", "Basic " + encodedAuthenticationString);
        header.put("Accept", "application/json");

        return header;
    }
}
