/*
 * Fetches an exhibitor's collateral and asks the server to email either one item or all of it.
 * URLs start from createExhibitorApiUrl and get their query parameters through Android's
 * Uri.Builder, which encodes the values. Every request is signed with the global user password
 * token and parsed through parseJSONv2. The two email methods share buildCollateralURL and
 * buildCollateralEmailRequest and differ only in whether a collateral id is supplied.
 */
package me.welretor.api.model.v2.services;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Collateral;

import org.apache.commons.lang3.StringUtils;

public class CollateralService extends BaseService {

    public static final String BASE_COLLATERAL_URL = "collateral";
    public static final String COLLATERAL_EMAIL_URL = "collateral/email";
    public static final String EXHIBITOR_ITEM_ID_QUERY_PARAM = "exhibitorItemID";
    public static final String COLLATERAL_ID_QUERY_PARAM = "collateralID";
    public static final String EXHIBITOR_UID_QUERY_PARAM = "exhibitorUID";

    /**
     * Takes no instance state; the result list reaches collateralsReceiver.
     */
    public void getCollateralByItemId(String itemId, NetworkRequestCallBack<List<Collateral>> collateralsReceiver) {

        String url = createExhibitorApiUrl(BASE_COLLATERAL_URL);
        Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
        // Uri.Builder encodes the id, so an item id holding spaces or ampersands still yields a
        // single exhibitorItemID value.
        urlBuilder.appendQueryParameter(EXHIBITOR_ITEM_ID_QUERY_PARAM, itemId);
        url = urlBuilder.build().toString();

        ApiRequest<List<Collateral>> apiRequest = new ApiRequestBuilder<List<Collateral>>()
                .setMethod(0) // GET
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(collateralsReceiver)
                .setUrl(url)
                .setParser(createCollateralListParser())
                .build();

        apiRequest.execute();
    }

    public void sendCollateralEmailById(String exhibitorUID, String collateralId, NetworkRequestCallBack<Void> collateralVoidNetworkRequestCallBack) {
        String url = buildCollateralURL(exhibitorUID, collateralId);
        ApiRequest<Void> apiRequest = buildCollateralEmailRequest(collateralVoidNetworkRequestCallBack, url);

        apiRequest.execute();
    }

    public void sendAllCollateralEmail(String exhibitorUID, NetworkRequestCallBack<Void> collateralVoidNetworkRequestCallBack) {
        // A null id makes buildCollateralURL leave out collateralID, so the URL names only the
        // exhibitor.
        String url = buildCollateralURL(exhibitorUID, null);
        ApiRequest<Void> apiRequest = buildCollateralEmailRequest(collateralVoidNetworkRequestCallBack, url);

        apiRequest.execute();
    }

    /**
     * Sends a POST with no body, since both ids ride in the query string.
     */
    private ApiRequest<Void> buildCollateralEmailRequest(NetworkRequestCallBack<Void> collateralVoidNetworkRequestCallBack, String url) {
        return new ApiRequestBuilder<Void>()
                .setMethod(1) // POST
                .setNetworkRequestCallBack(collateralVoidNetworkRequestCallBack)
                .setUrl(url)
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setParser(createCollateralEmailParser())
                .build();

    }

    private String buildCollateralURL(@NonNull String exhibitorUID, @Nullable String collateralId) {
        String url = createExhibitorApiUrl(COLLATERAL_EMAIL_URL);
        Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
        urlBuilder.appendQueryParameter(EXHIBITOR_UID_QUERY_PARAM, exhibitorUID);
        // A null, empty or whitespace-only id is dropped. With exhibitorUID "x1" and id "42" the
        // query is ?exhibitorUID=x1&collateralID=42; with id "  " it is just ?exhibitorUID=x1.
        if (StringUtils.isNotBlank(collateralId)) {
            urlBuilder.appendQueryParameter(COLLATERAL_ID_QUERY_PARAM, collateralId);
        }

        return urlBuilder.build().toString();
    }

    protected BaseJsonParser<List<Collateral>> createCollateralListParser() {
        return new BaseJsonParser<List<Collateral>>() {
            @Override
            public ApiResponse<List<Collateral>> parse(InputStream response) throws ResponseException {
                return parseJSONv2(response, new TypeToken<ApiResponse<List<Collateral>>>() {
                }.getType());
            }
        };
    }

    /**
     * The Void type token means only the envelope is parsed; there is no payload to hand back.
     */
    protected BaseJsonParser<Void> createCollateralEmailParser() {
        return new BaseJsonParser<Void>() {
            @Override
            public ApiResponse<Void> parse(InputStream response) throws ResponseException {
                return parseJSONv2(response, new TypeToken<ApiResponse<Void>>() {
                }.getType());
            }
        };
    }

}
