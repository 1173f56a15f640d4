package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityParser;
import me.welretor.api.network.auth.IdentityRequest;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.ResetPasswordISResponse;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Admin;
import me.welretor.model.DataDump;
import me.welretor.model.ExhibitorDataDump;
import me.welretor.model.GlobalUser;
import me.welretor.model.User;
import me.welretor.model.UserDump;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Sign-in and account calls: the identity server's token endpoint and its magic-link, password-reset and
 * logout calls; the global user (legacy sign-in, the user's events); linking the user to an event; the event's
 * configuration and the data dumps of the event API and the exhibitor API.
 */
public class AdminV2Service extends BaseService {

    private static final String TAG = LogUtils.getTag(AdminV2Service.class);

    // identity server
    protected static final String ACCESS_TOKENS_URL = "access/tokens";
    protected static final String MAGIC_LINK_URL = "access/magiclink";
    protected static final String IDENTITY_RESET_PASSWORD_URL = "users/password/reset";
    protected static final String IDENTITY_LOGOUT_URL = "access/logout";

    // event API
    protected static final String GLOBAL_USER_URL = "globalusers/me";
    protected static final String GLOBAL_USER_APPS_URL = "globalusers/me/apps";
    protected static final String AUTHENTICATE_URL = "globalusers/authenticate";
    protected static final String RESET_PASSWORD_URL = "globalusers/resetpassword";
    protected static final String LINK_USER_URL = "users/link?applicationid=%s";
    protected static final String APP_CONFIG_URL = "admin/%s/config";
    public static final String DATA_DUMP_URL = "admin/datasync";
    public static final String USER_DUMP_URL = "admin/usersync/%s";

    // exhibitor API
    public static final String EXHIBITOR_DATA_DUMP_URL = "datasync?";

    // ---- identity server

    /** The parser of the identity server's token answers. */
    public static IdentityParser<IdentityCredential> createIdentityCredentialParser() {
        return new IdentityParser<IdentityCredential>() {
            @Override
            protected IdentityCredential parse(InputStream inputStream) {
                return parseJsonIdentity(inputStream, IdentityCredential.class);
            }
        };
    }

    /** Signs in with user name (email) and password: grant "password". */
    public void authenticateIdentity(String username, String password, IdentityRequestCallback<IdentityCredential> callback) {
        new IdentityRequest.IdentityRequestBuilder<IdentityCredential>()
                .addGrantTypeParam(IdentityRequest.PASSWORD_GRANT_TYPE)
                .addParam("username", nonNull(username))
                .addParam("password", nonNull(password))
                .setServiceInfo(serviceInfo)
                .setUrl(createIdentityUrl(ACCESS_TOKENS_URL))
                .setIdentityParser(createIdentityCredentialParser())
                .setIdentityRequestCallback(callback)
                .createIdentityRequest()
                .execute();
    }

    /** Signs in with the code the SSO page handed to the redirect URI: grant "authorization_code". */
    public void authenticateIdentityCode(String code, String redirectUri, IdentityRequestCallback<IdentityCredential> callback) {
        new IdentityRequest.IdentityRequestBuilder<IdentityCredential>()
                .addGrantTypeParam(IdentityRequest.AUTHORIZATION_CODE_GRANT_TYPE)
                .addParam("code", nonNull(code))
                .addParam("redirect_uri", nonNull(redirectUri))
                .setServiceInfo(serviceInfo)
                .setUrl(createIdentityUrl(ACCESS_TOKENS_URL))
                .setIdentityParser(createIdentityCredentialParser())
                .setIdentityRequestCallback(callback)
                .createIdentityRequest()
                .execute();
    }

    /** Signs in with the code of a magic link, for the client that asked for the link: grant "magic_link". */
    public void authenticateMagicLinkCode(String code, String clientIdentifier, IdentityRequestCallback<IdentityCredential> callback) {
        new IdentityRequest.IdentityRequestBuilder<IdentityCredential>()
                .addGrantTypeParam(IdentityRequest.MAGIC_LINK_GRANT_TYPE)
                .addParam("code", nonNull(code))
                .addParam("client_identifier", nonNull(clientIdentifier))
                .setServiceInfo(serviceInfo)
                .setUrl(createIdentityUrl(ACCESS_TOKENS_URL))
                .setIdentityParser(createIdentityCredentialParser())
                .setIdentityRequestCallback(callback)
                .createIdentityRequest()
                .execute();
    }

    /** Has the identity server mail a sign-in link; it answers "OK". */
    public void requestMagicLinkEmail(String email, String clientIdentifier, String platform, IdentityRequestCallback<String> callback) {
        new IdentityRequest.IdentityRequestBuilder<String>()
                .addParam("email", nonNull(email))
                .addParam("client_identifier", nonNull(clientIdentifier))
                .addParam("platform", nonNull(platform))
                .setServiceInfo(serviceInfo)
                .setUrl(createIdentityUrl(MAGIC_LINK_URL))
                .setIdentityParser(createTextParser())
                .setIdentityRequestCallback(callback)
                .createIdentityRequest()
                .execute();
    }

    /** Has the identity server mail a password reset. */
    public void resetPasswordIdentity(String username, IdentityRequestCallback<ResetPasswordISResponse> callback) {
        new IdentityRequest.IdentityRequestBuilder<ResetPasswordISResponse>()
                .addParam("username", nonNull(username))
                .setServiceInfo(serviceInfo)
                .setUrl(createIdentityUrl(IDENTITY_RESET_PASSWORD_URL))
                .setIdentityParser(new IdentityParser<ResetPasswordISResponse>() {
                    @Override
                    protected ResetPasswordISResponse parse(InputStream inputStream) {
                        return parseJsonIdentity(inputStream, ResetPasswordISResponse.class);
                    }
                })
                .setIdentityRequestCallback(callback)
                .createIdentityRequest()
                .execute();
    }

    /** Revokes the stored identity session (the app deletes the stored credentials itself). */
    public void logoutIS(IdentityRequestCallback<String> callback) {
        IdentityCredential credential = new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance()).get();
        String token = credential == null ? null : credential.getAccessToken();
        if (StringUtils.isBlank(token) && credential != null) {
            token = credential.getRefreshToken();
        }
        new IdentityRequest.IdentityRequestBuilder<String>()
                .addParam("token", nonNull(token))
                .setServiceInfo(serviceInfo)
                .setUrl(createIdentityUrl(IDENTITY_LOGOUT_URL))
                .setIdentityParser(createTextParser())
                .setIdentityRequestCallback(callback)
                .createIdentityRequest()
                .execute();
    }

    // ---- global user

    /** Legacy sign-in of the global user (no password: asks whether the user exists or may register). */
    public void authenticateV2(String userName, String password, String installId, NetworkRequestCallBack<List<GlobalUser>> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("UserName", userName);
        body.addProperty("Password", password);
        body.addProperty("InstallId", installId);
        new ApiRequestBuilder<List<GlobalUser>>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(AUTHENTICATE_URL))
                .setBody(body.toString())
                .setSigningMethod(SigningMethod.CONSUMER_ONLY)
                .setParser(this.<List<GlobalUser>>createParser(new TypeToken<ApiResponse<List<GlobalUser>>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Legacy password reset; error 1106 for an unknown user. */
    public void resetPasswordV2(String userName, NetworkRequestCallBack<Boolean> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("UserName", userName);
        new ApiRequestBuilder<Boolean>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(RESET_PASSWORD_URL))
                .setBody(body.toString())
                .setSigningMethod(SigningMethod.CONSUMER_ONLY)
                .setParser(createBooleanParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** The signed-in global user (after an identity sign-in). */
    public void getGlobalUser(NetworkRequestCallBack<GlobalUser> callBack) {
        new ApiRequestBuilder<GlobalUser>()
                .setMethod(Request.Method.GET)
                .setUrl(createApiV2Url(GLOBAL_USER_URL))
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setParser(this.<GlobalUser>createFirstParser(new TypeToken<ApiResponse<List<GlobalUser>>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** The events (apps) the global user may choose from. */
    public void getEvents(NetworkRequestCallBack<List<Admin>> callBack) {
        new ApiRequestBuilder<List<Admin>>()
                .setMethod(Request.Method.GET)
                .setUrl(createApiV2Url(GLOBAL_USER_APPS_URL))
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setParser(this.<List<Admin>>createParser(new TypeToken<ApiResponse<List<Admin>>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** Links the global user to the event: the event user, with its password token. Error 1403: no such event. */
    public void linkUser(String eventId, NetworkRequestCallBack<List<User>> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("ApplicationId", eventId);
        new ApiRequestBuilder<List<User>>()
                .setMethod(Request.Method.POST)
                .setUrl(createApiV2Url(LINK_USER_URL, eventId))
                .setBody(body.toString())
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setParser(this.<List<User>>createParser(new TypeToken<ApiResponse<List<User>>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    // ---- event configuration and dumps

    /** The event's configuration (grid, colours, settings). */
    public void getAppConfig(String eventId, NetworkRequestCallBack<List<Admin>> callBack) {
        new ApiRequestBuilder<List<Admin>>()
                .setMethod(Request.Method.GET)
                .setUrl(createApiV2Url(APP_CONFIG_URL, eventId))
                .setParser(this.<List<Admin>>createParser(new TypeToken<ApiResponse<List<Admin>>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** The event's content changed since the last dump (all of it the first time). */
    public void getDataDump(NetworkRequestCallBack<DataDump> callBack) {
        String url = appendModifiedSince(createApiV2Url(DATA_DUMP_URL), DATA_DUMP_URL);
        new ApiRequestBuilder<DataDump>()
                .setMethod(Request.Method.GET)
                .setUrl(url)
                .setParser(this.<DataDump>createParser(new TypeToken<ApiResponse<DataDump>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** The user's own data (favourites, follows, ratings, answers...) changed since the last dump. */
    public void getUserDump(String userId, NetworkRequestCallBack<UserDump> callBack) {
        String url = appendModifiedSince(createApiV2Url(USER_DUMP_URL, userId), String.format(USER_DUMP_URL, userId));
        new ApiRequestBuilder<UserDump>()
                .setMethod(Request.Method.GET)
                .setUrl(url)
                .setParser(this.<UserDump>createParser(new TypeToken<ApiResponse<UserDump>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    /** The user's meetings on the exhibitor API changed since the last dump. */
    public void getExhibitorDataDump(NetworkRequestCallBack<ExhibitorDataDump> callBack) {
        String url = appendModifiedSinceForExhibitor(createExhibitorApiUrl(EXHIBITOR_DATA_DUMP_URL), EXHIBITOR_DATA_DUMP_URL);
        new ApiRequestBuilder<ExhibitorDataDump>()
                .setMethod(Request.Method.GET)
                .setUrl(url)
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setParser(this.<ExhibitorDataDump>createParser(new TypeToken<ApiResponse<ExhibitorDataDump>>() {
                }.getType()))
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    // ---- parsers

    /** Parses the envelope with a Value of the given type. */
    protected <T> BaseJsonParser<T> createParser(final Type apiResponseType) {
        return new BaseJsonParser<T>() {
            @Override
            public ApiResponse<T> parse(InputStream is) throws ResponseException {
                return parseJSONv2(is, apiResponseType);
            }
        };
    }

    /** Parses the envelope with a list Value and keeps its first element. */
    protected <T> BaseJsonParser<T> createFirstParser(final Type apiResponseListType) {
        return new BaseJsonParser<T>() {
            @Override
            public ApiResponse<T> parse(InputStream is) throws ResponseException {
                return parseJSONFirstV2(is, apiResponseListType);
            }
        };
    }

    /** An identity answer that is a bare word ("OK") or a JSON string. */
    private static IdentityParser<String> createTextParser() {
        return new IdentityParser<String>() {
            @Override
            protected String parse(InputStream inputStream) {
                String text = readText(inputStream).trim();
                if (text.startsWith("\"")) {
                    text = new Gson().fromJson(text, String.class);
                }
                return text;
            }
        };
    }

    private static String readText(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            DDLog.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    /** Volley cannot encode a null form value. */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
