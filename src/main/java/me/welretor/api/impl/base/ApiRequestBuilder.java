/*
 * Fluent builder for ApiRequest: each setter stores one value and returns this so calls can chain.
 * build checks the required values and passes everything to the ApiRequest constructor. Unset
 * values keep the defaults below: no body, user password token signing, JSON content type, client
 * credentials disallowed, no headers and no tag.
 */
package me.welretor.api.impl.base;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.util.DDLog;

public class ApiRequestBuilder<V> {

    /**
     * Not checked by build, so an unset method reaches ApiRequest as 0.
     */
    private int method;
    private String url;
    private byte[] body = null;
    private SigningMethod signingMethod = SigningMethod.USER_PASSWORD_TOKEN;
    private NetworkRequestCallBack<V> networkRequestCallBack = null;
    private BaseJsonParser parser;
    public static final String CONTENT_TYPE_FORM_ENCODED = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_JPEG = "image/jpeg";
    private boolean isClientCrendentialOk = false;
    public static final String APPLICATION_JSON = "Application/Json";
    private String contentType = APPLICATION_JSON;
    private HashMap<String, String> headers;
    private String tag;

    private static final String CHARSET_NAME = "utf-8";

    public ApiRequestBuilder<V> setMethod(int method) {
        this.method = method;
        return this;
    }

    public ApiRequestBuilder<V> setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApiRequestBuilder<V> setBody(byte[] body) {
        this.body = body;
        return this;
    }

    /**
     * Encodes as UTF-8; if that fails, the error is logged and any body set earlier is kept. A
     * null string throws NullPointerException.
     */
    public ApiRequestBuilder<V> setBody(String stringBody) {
        try {
            this.body = stringBody.getBytes(CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            DDLog.e(DDLog.DEFAULT_TAG, "Unsupported Encoding while trying to get the bytes of "
                    + stringBody);
        }
        return this;
    }

    /**
     * A tag makes ApiRequest.execute cancel earlier pending requests that have the same tag.
     */
    public ApiRequestBuilder<V> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ApiRequestBuilder<V> setSigningMethod(SigningMethod signingMethod) {
        this.signingMethod = signingMethod;
        return this;
    }

    public ApiRequestBuilder<V> setNetworkRequestCallBack(
            NetworkRequestCallBack<V> networkRequestCallBack) {
        this.networkRequestCallBack = networkRequestCallBack;
        return this;
    }

    public ApiRequestBuilder<V> setParser(BaseJsonParser parser) {
        this.parser = parser;
        return this;
    }

    /**
     * The annotation marks the parameter as one of the content-type constants, but the setter
     * accepts any string.
     */
    public ApiRequestBuilder<V> setContentType(@ContentType String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ApiRequestBuilder<V> setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Passed on as ApiRequest.isClientCredentialAllowed.
     */
    public ApiRequestBuilder<V> setIsClientCrendentialOk(boolean clientCrendentialOk) {
        this.isClientCrendentialOk = clientCrendentialOk;
        return this;
    }

    public ApiRequest<V> build() {
        // Only url and parser are required; a missing callback, body or headers is passed on as
        // null. Each call builds a new ApiRequest from the current values, so the builder can be
        // reused.
        if (url == null || parser == null) {
            throw new IllegalArgumentException("Missing required parameters to build this request");
        }

        return new ApiRequest<V>(method, url, body, signingMethod, networkRequestCallBack,
                parser, contentType, isClientCrendentialOk, headers, tag);
    }

    /**
     * Annotation to identify the known string type (Content type).
     */
    public @interface ContentType {}
}
