/*
 * Holds an access token and a refresh token, both mutable, and formats the access token as an HTTP
 * bearer authorization value.
 */
package me.welretor.api.network.auth;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class IdentityCredential {
    private String accessToken;
    private String refreshToken;

    public IdentityCredential(String accessTokem, String refreshToken) {
        this.accessToken = accessTokem;
        this.refreshToken = refreshToken;

    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessTokem) {
        this.accessToken = accessTokem;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Builds a new single-entry map on each call, usable as request headers: Authorization mapped
     * to "Bearer <token>".
     */
    public Map<String, String> getBearerTokenHeader() {
        final Map<String, String> map = new HashMap<>();
        map.put("Authorization", getAuthHeaderValue());
        return map;
    }

    @NonNull
    public String getAuthHeaderValue() {
        // A null access token yields "Bearer null", because string concatenation writes null as
        // text.
        return "Bearer " + getAccessToken();
    }

    @Override
    public String toString() {
        return "Credentials{" +
                "accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }
}
