package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityParser;
import me.welretor.api.network.auth.IdentityRequest;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.ResetPasswordISResponse;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.model.Admin;
import me.welretor.model.DataDump;
import me.welretor.model.ExhibitorDataDump;
import me.welretor.model.GlobalUser;
import me.welretor.model.User;
import me.welretor.model.UserDump;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Sign-in and account calls: the identity server's token endpoint and its magic-link, password-reset and
 * logout calls; the global user (legacy sign-in, the user's events); linking the user to an event; the event's
 * configuration and the data dumps of the event API and the exhibitor API.
 */
public class AdminV2Service extends BaseV2Service {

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

    /**
     * Built once and shared by getEvents and getAppConfig. The anonymous TypeToken subclass keeps
     * the generic type that Gson needs at run time.
     */
    private static final Type ADMIN_LIST_TYPE = new TypeToken<ApiResponse<List<Admin>>>() {
    }.getType();

    // ---- identity server

    /** The parser of the identity server's token answers. */
    public static IdentityParser<IdentityCredential> createIdentityCredentialParser() {
        // Each call returns a new parser.
        return new IdentityParser<IdentityCredential>() {
            @Override
            protected IdentityCredential parse(InputStream inputStream) {
                return parseJsonIdentity(inputStream, IdentityCredential.class);
            }
        };
    }

    /** Signs in with user name (email) and password: grant "password". */
    public void authenticateIdentity(String username, String password, IdentityRequestCallback<IdentityCredential> callback) {
        // The three sign-ins post to the same tokens endpoint and differ only in grant type and
        // form fields.
        sendIdentity(ACCESS_TOKENS_URL, IdentityRequest.PASSWORD_GRANT_TYPE, createIdentityCredentialParser(), callback,
                "username", username, "password", password);
    }

    /** Signs in with the code the SSO page handed to the redirect URI: grant "authorization_code". */
    public void authenticateIdentityCode(String code, String redirectUri, IdentityRequestCallback<IdentityCredential> callback) {
        sendIdentity(ACCESS_TOKENS_URL, IdentityRequest.AUTHORIZATION_CODE_GRANT_TYPE, createIdentityCredentialParser(), callback,
                "code", code, "redirect_uri", redirectUri);
    }

    /** Signs in with the code of a magic link, for the client that asked for the link: grant "magic_link". */
    public void authenticateMagicLinkCode(String code, String clientIdentifier, IdentityRequestCallback<IdentityCredential> callback) {
        sendIdentity(ACCESS_TOKENS_URL, IdentityRequest.MAGIC_LINK_GRANT_TYPE, createIdentityCredentialParser(), callback,
                "code", code, "client_identifier", clientIdentifier);
    }

    /** Has the identity server mail a sign-in link; it answers "OK". */
    public void requestMagicLinkEmail(String email, String clientIdentifier, String platform, IdentityRequestCallback<String> callback) {
        // The grant type is null, so no grant type field is sent. The answer is read as text, not
        // as a credential.
        sendIdentity(MAGIC_LINK_URL, null, createTextParser(), callback,
                "email", email, "client_identifier", clientIdentifier, "platform", platform);
    }

    /** Has the identity server mail a password reset. */
    public void resetPasswordIdentity(String username, IdentityRequestCallback<ResetPasswordISResponse> callback) {
        sendIdentity(IDENTITY_RESET_PASSWORD_URL, null, new IdentityParser<ResetPasswordISResponse>() {
            @Override
            protected ResetPasswordISResponse parse(InputStream inputStream) {
                return parseJsonIdentity(inputStream, ResetPasswordISResponse.class);
            }
        }, callback, "username", username);
    }

    /** Revokes the stored identity session (the app deletes the stored credentials itself). */
    public void logoutIS(IdentityRequestCallback<String> callback) {
        // The store is read afresh on every call, so the session revoked is the one saved at that
        // moment.
        IdentityCredential credential = new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance()).get();
        String token = credential == null ? null : credential.getAccessToken();
        // Uses the access token, or the refresh token when the access token is blank. With no
        // stored credential the token is null and is sent as an empty value.
        if (StringUtils.isBlank(token) && credential != null) {
            token = credential.getRefreshToken();
        }
        sendIdentity(IDENTITY_LOGOUT_URL, null, createTextParser(), callback, "token", token);
    }

    /**
     * Posts the form to the identity server: the grant type (null for none), then the pairs of name and value
     * in params (a null value is sent empty: Volley cannot encode a null form value).
     */
    private <T> void sendIdentity(String actionUrl, String grantType, IdentityParser<T> parser, IdentityRequestCallback<T> callback,
                                  String... params) {
        IdentityRequest.IdentityRequestBuilder<T> builder = new IdentityRequest.IdentityRequestBuilder<T>();
        if (grantType != null) {
            builder.addGrantTypeParam(grantType);
        }
        // params must hold name and value pairs. An odd length makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            // A null value becomes "", so a missing token or code is still sent as an empty field.
            builder.addParam(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        builder.setServiceInfo(serviceInfo)
                .setUrl(createIdentityUrl(actionUrl))
                .setIdentityParser(parser)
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
        // CONSUMER_ONLY signs with the bundle alone, because no user token exists before sign-in.
        send(Request.Method.POST, createApiV2Url(AUTHENTICATE_URL), body.toString(), SigningMethod.CONSUMER_ONLY,
                createParser(new TypeToken<ApiResponse<List<GlobalUser>>>() {
                }.getType()), callBack);
    }

    /** Legacy password reset; error 1106 for an unknown user. */
    public void resetPasswordV2(String userName, NetworkRequestCallBack<Boolean> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("UserName", userName);
        send(Request.Method.POST, createApiV2Url(RESET_PASSWORD_URL), body.toString(), SigningMethod.CONSUMER_ONLY,
                createBooleanParser(), callBack);
    }

    /** The signed-in global user (after an identity sign-in). */
    public void getGlobalUser(NetworkRequestCallBack<GlobalUser> callBack) {
        // The server answers with a list; createFirstParser hands the callback only one
        // GlobalUser.
        send(Request.Method.GET, createApiV2Url(GLOBAL_USER_URL), null, SigningMethod.GLOBAL_USER_PASSWORD_TOKEN,
                createFirstParser(new TypeToken<ApiResponse<List<GlobalUser>>>() {
                }.getType()), callBack);
    }

    /** The events (apps) the global user may choose from. */
    public void getEvents(NetworkRequestCallBack<List<Admin>> callBack) {
        send(Request.Method.GET, createApiV2Url(GLOBAL_USER_APPS_URL), null, SigningMethod.GLOBAL_USER_PASSWORD_TOKEN,
                createParser(ADMIN_LIST_TYPE), callBack);
    }

    /** Links the global user to the event: the event user, with its password token. Error 1403: no such event. */
    public void linkUser(String eventId, NetworkRequestCallBack<List<User>> callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("ApplicationId", eventId);
        // The event id goes both into the query string and into the body.
        send(Request.Method.POST, createApiV2Url(LINK_USER_URL, eventId), body.toString(), SigningMethod.GLOBAL_USER_PASSWORD_TOKEN,
                createParser(new TypeToken<ApiResponse<List<User>>>() {
                }.getType()), callBack);
    }

    // ---- event configuration and dumps

    /** The event's configuration (grid, colours, settings). */
    public void getAppConfig(String eventId, NetworkRequestCallBack<List<Admin>> callBack) {
        // Unlike the other event API calls here, this one passes no signing method.
        send(Request.Method.GET, createApiV2Url(APP_CONFIG_URL, eventId), null, createParser(ADMIN_LIST_TYPE), callBack);
    }

    /** The event's content changed since the last dump (all of it the first time). */
    public void getDataDump(NetworkRequestCallBack<DataDump> callBack) {
        // The bare path is passed alongside the full URL, so each dump has its own key for the
        // modified-since value.
        send(Request.Method.GET, appendModifiedSince(createApiV2Url(DATA_DUMP_URL), DATA_DUMP_URL), null,
                createParser(new TypeToken<ApiResponse<DataDump>>() {
                }.getType()), callBack);
    }

    /** The user's own data (favourites, follows, ratings, answers...) changed since the last dump. */
    public void getUserDump(String userId, NetworkRequestCallBack<UserDump> callBack) {
        // The path is formatted with the user id here too, so each user's dump gets a distinct
        // key.
        send(Request.Method.GET, appendModifiedSince(createApiV2Url(USER_DUMP_URL, userId), String.format(USER_DUMP_URL, userId)), null,
                createParser(new TypeToken<ApiResponse<UserDump>>() {
                }.getType()), callBack);
    }

    /** The user's meetings on the exhibitor API changed since the last dump. */
    public void getExhibitorDataDump(NetworkRequestCallBack<ExhibitorDataDump> callBack) {
        // The trailing "?" is part of the path constant and is passed on as it is, both in the URL
        // and as the key.
        String url = appendModifiedSinceForExhibitor(createExhibitorApiUrl(EXHIBITOR_DATA_DUMP_URL), EXHIBITOR_DATA_DUMP_URL);
        send(Request.Method.GET, url, null, SigningMethod.GLOBAL_USER_PASSWORD_TOKEN,
                createParser(new TypeToken<ApiResponse<ExhibitorDataDump>>() {
                }.getType()), callBack);
    }

    // ---- parsers

    /** An identity answer that is a bare word ("OK") or a JSON string. */
    private static IdentityParser<String> createTextParser() {
        return new IdentityParser<String>() {
            @Override
            protected String parse(InputStream inputStream) {
                String text;
                try {
                    // The text is trimmed before the quote check, so leading whitespace cannot
                    // hide a JSON string.
                    text = IOUtils.toString(inputStream, "UTF-8").trim();
                } catch (IOException e) {
                    DDLog.e(TAG, e.getMessage(), e);
                    // A read failure gives the callback "" rather than an exception.
                    return "";
                }
                if (text.startsWith("\"")) {
                    // Decoding the JSON string makes "\"OK\"" and a bare OK both yield "OK".
                    text = new Gson().fromJson(text, String.class);
                }
                return text;
            }
        };
    }
}
