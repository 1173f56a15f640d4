/*
 * Base for parsers that turn a JSON stream from the identity service into T; subclasses implement
 * parse and can delegate to parseJsonIdentity.
 */
package me.welretor.api.network.auth;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public abstract  class IdentityParser<T> {

    private Gson gsonIdentity;

    protected IdentityParser() {
        createGsonIdentity();
    }

    private  void createGsonIdentity() {
        // Maps JSON keys in lower case with underscores onto camelCase fields, so access_token
        // fills accessToken.
        gsonIdentity = new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
    }

    protected T parseJsonIdentity(InputStream inputStream, Type identityCredentialsClass) {
        return gsonIdentity.fromJson(new InputStreamReader(inputStream), identityCredentialsClass);
    }

    protected abstract T parse(InputStream inputStream);
}
