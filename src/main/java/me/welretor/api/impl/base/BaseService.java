/*
 * Base class for API service clients that builds request URLs from the endpoint bases in a
 * ServiceInfo and supplies shared Gson setups and parsers. A subclass first receives a ServiceInfo
 * through setServiceInfo. It then builds a URL with a create*Url method and extends the query
 * string with the append* helpers. The helpers that start with "&" expect a query to exist
 * already, which createApiV2Url guarantees through its allowhtml parameter.
 */
package me.welretor.api.impl.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.Image;
import me.welretor.util.DDLog;
import me.welretor.util.ISO8601;

public class BaseService implements IBaseService {
    private static final String API_ENVELOPE = "?apiwrapper=true";
    /**
     * Must be set before any create*Url call, since those dereference it directly and throw
     * NullPointerException while it is null.
     */
    public ServiceInfo serviceInfo;

    @Override
    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * A null activityId leaves the URL unchanged; the value is appended without URL encoding.
     */
    protected String appendActivityId(String url, String activityId) {
        if (activityId != null) {
            url += "&activityid=" + activityId;
        }
        return url;
    }

    /**
     * There is no null check here, so a null packageType is appended as the text "null";
     * appendType behaves the same way.
     */
    protected String appendPackageType(String url, String packageType) {
        url += "&packageType=" + packageType;
        return url;
    }

    protected String appendType(String url, String type) {
        url += "&type=" + type;
        return url;
    }

    /**
     * Reads the last sync time stored under key. When StateManager returns -1 the URL is left
     * unchanged; otherwise the time is formatted by ISO8601 and added as modifiedSince.
     */
    protected String appendModifiedSince(String url, String key) {
        long dateMillis = StateManager.getAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(), key);
        if (dateMillis != -1) {
            Date date = new Date(dateMillis);
            if (date != null) {
                url += "&modifiedSince=" + ISO8601.fromDate(date);
            }
        }
        return url;
    }


    /**
     * Identical to appendModifiedSince except that the parameter name is all lower case,
     * modifiedsince.
     */
    protected String appendModifiedSinceForExhibitor(String url, String key) {
        long dateMillis = StateManager.getAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(), key);
        if (dateMillis != -1) {
            Date date = new Date(dateMillis);
            if (date != null) {
                url += "&modifiedsince=" + ISO8601.fromDate(date);
            }
        }
        return url;
    }

    protected String appendCountAndPage(String url, int count, int page) {
        // Locale.US keeps the digits ASCII whatever the device locale, so count 20 and page 2
        // always give url + "&count=20&page=2".
        return String.format(Locale.US, "%s&count=%d&page=%d", url, count, page);
    }

    /**
     * Keywords are form-encoded as UTF-8, so "a b&c" becomes "a+b%26c". If encoding fails the
     * error is logged and null is returned instead of a URL.
     */
    protected String appendSearchQuery(String url, String keywords) {
        try {
            url += "&q=" + URLEncoder.encode(keywords, "utf-8");
        } catch (UnsupportedEncodingException u) {
            DDLog.e("Could not encode keywords!", u.getMessage(), u);
            url = null;
        }
        return url;
    }

    protected String createApiV2Url(String actionUrl, Object... args) {
        String url = serviceInfo.getApiV2Url() + "/" + actionUrl;
        // Guarantees a query string, choosing "?" or "&" by whether actionUrl already has one, so
        // the later "&" appends stay valid.
        if (actionUrl.contains("?")) {
            url += "&allowhtml=true";
        } else {
            url += "?allowhtml=true";
        }

        // Formatting runs on the whole joined URL. A caller passing (Object) null still gives a
        // one-element array, so format runs and a URL with no specifier is left unchanged.
        if (args != null) {
            url = String.format(url, args);
        }

        // The version is added after formatting, so a "%" in it is never read as a specifier. For
        // example, items/%s/leads with "42" gives base +
        // "/items/42/leads?allowhtml=true&binaryVersion=" + version.
        return appendAppVersion(url);
    }

    /**
     * Adds no query string and does no formatting.
     */
    protected String createExhibitorApiUrl(String actionUrl) {
        return serviceInfo.getExhibitorApiUrl() + "/" + actionUrl;
    }

    private String appendAppVersion(String url) {
        String appVersion = Utils.getAppVersion(WelreTorApplication.getInstance());
        return url + "&binaryVersion=" + appVersion;
    }

    /**
     * Returned as a builder so callers can add settings before create; firstName is written as
     * FirstName.
     */
    protected GsonBuilder createPostGsonBuilder() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
    }

    protected Gson createPostGson() {
        return createPostGsonBuilder().create();
    }

    /**
     * Unlike createApiV2Url, this adds neither allowhtml nor binaryVersion, so no query string
     * exists yet. The chat and identity builders below follow the same pattern.
     */
    protected String createRecommendationUrl(String actionUrl, Object... args) {
        String url = serviceInfo.getApiRecommendationUrl() + "/" + actionUrl;
        if (args != null) {
            url = String.format(url, args);
        }

        return url;
    }

    protected String createChatUrl(String actionUrl, Object... args) {
        String url = serviceInfo.getApiChatUrl() + "/" + actionUrl;
        if (args != null) {
            url = String.format(url, args);
        }

        return url;
    }

    protected Gson getV2JsonSerializer() {
        return getV2JsonSerializerBuilder().create();
    }

    protected GsonBuilder getV2JsonSerializerBuilder() {
        // Adds a fixed date pattern to the upper camel case naming for Date fields.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setDateFormat("yyyy-MM-dd'T'HH:mm.SZ'Z'");
    }

    protected Gson getV2NullJsonSerializer() {
        return getV2NullJsonSerializerBuilder().create();
    }

    /**
     * Adds serializeNulls, so null fields are written as JSON null instead of being dropped.
     */
    protected GsonBuilder getV2NullJsonSerializerBuilder() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setDateFormat("yyyy-MM-dd'T'HH:mm.SZ'Z'").serializeNulls();
    }

    protected BaseJsonParser<Image> createImageParser() {
        // The anonymous TypeToken keeps the generic type despite erasure. The payload is read as a
        // list of images, while parseJSONFirstV2 returns a response typed for a single Image.
        return new BaseJsonParser<Image>() {
            @Override
            public ApiResponse<Image> parse(InputStream src) throws ResponseException {
                return parseJSONFirstV2(src, new TypeToken<ApiResponse<List<Image>>>() {
                }.getType());
            }
        };
    }

    protected BaseJsonParser<Boolean> createBooleanParser() {
        return new BaseJsonParser<Boolean>() {
            @Override
            public ApiResponse<Boolean> parse(InputStream src) throws ResponseException {
                return parseJSONv2(src, new TypeToken<ApiResponse<Boolean>>() {
                }.getType());
            }
        };
    }

    protected String createIdentityUrl(String actionUrl, Object... args) {
        String url = serviceInfo.getIdentityUrl() + "/" + actionUrl;
        if (args != null) {
            url = String.format(url, args);
        }

        return url;
    }

    /**
     * Starts the query with "?", so this must be the first parameter added.
     */
    protected String appendApiEnvelope(String url) {
        return url + API_ENVELOPE;
    }

}
