/*
 * Lists the offers for the attendee and redeems one offer through the exhibitor API. Both calls
 * are signed with GLOBAL_USER_PASSWORD_TOKEN and run through ApiRequestBuilder. Results reach the
 * caller only through the callback. The list URL gets a modified-since addition keyed by its own
 * path, while the redeem call posts a TargetedOffer serialized with the v2 Gson serializer. Both
 * responses are read as ApiResponse wrappers through TypeToken parsers.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.TargetedOffer;

public class TargetedOfferService extends BaseService {
    /**
     * The trailing '?' is part of the path, so whatever appendModifiedSince adds follows it
     * directly as the query.
     */
    public static final String BASE_TARGETED_OFFER_URL = "offers/attendee?";
    public static final String BASE_TARGETED_OFFER_REDEEM_URL = "offers/redeem";

    /**
     * Fetches the attendee's offer list with method code 0. The path constant is passed a second
     * time to appendModifiedSince, as the key it works with.
     */
    public void getAllTargetedOffers(NetworkRequestCallBack<List<TargetedOffer>> networkRequestCallBack) {
        String url = createExhibitorApiUrl(BASE_TARGETED_OFFER_URL);
        url = appendModifiedSince(url,
                BASE_TARGETED_OFFER_URL);
        ApiRequest<List<TargetedOffer>> apiRequest = new ApiRequestBuilder<List<TargetedOffer>>().setMethod(0)
                                                                     .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                                                                     .setNetworkRequestCallBack(networkRequestCallBack)
                                                                     .setUrl(url)
                                                                     .setParser(createTargetedOfferListParser())
                                                                     .build();
        apiRequest.execute();
    }

    /**
     * Redeems an offer by sending the offer, exhibitor and collateral ids in a freshly built
     * TargetedOffer. The server's Boolean reply is parsed by the overridden parser below.
     */
    public void redeemTargetedOffer(String offerID,
                                    String exhibitorID,
                                    String collateralID,
                                    NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        String url = createExhibitorApiUrl(BASE_TARGETED_OFFER_REDEEM_URL);
        TargetedOffer targetedOffer = new TargetedOffer();
        targetedOffer.setOfferId(offerID);
        targetedOffer.setExhibitorId(exhibitorID);
        targetedOffer.setCollateralId(collateralID);
        // Only the three ids are set on this TargetedOffer, so every other field keeps its default
        // value during serialization.
        String body = getV2JsonSerializer().toJson(targetedOffer);
        ApiRequest<Boolean> apiActionRequest = new ApiRequestBuilder<Boolean>().setMethod(1)
                                                                        .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                                                                        .setNetworkRequestCallBack(networkRequestCallBack)
                                                                        .setUrl(url)
                                                                        .setBody(body)
                                                                        .setParser(createBooleanParser())
                                                                        .build();
        apiActionRequest.execute();
    }

    /**
     * Reads the reply as an ApiResponse wrapping a Boolean. Gson errors are not caught and
     * propagate out of parse.
     */
    @Override
    protected BaseJsonParser<Boolean> createBooleanParser() {
        return new BaseJsonParser<Boolean>() {
            @Override
            public ApiResponse<Boolean> parse(InputStream response) throws ResponseException {
                Type booleanType = new TypeToken<ApiResponse<Boolean>>() {}.getType();
                return parseJSONv2(response,
                                   booleanType);
            }
        };
    }

    /**
     * Reads the offer list as an ApiResponse holding a List of TargetedOffer, built from the
     * generic type the TypeToken captures.
     */
    protected BaseJsonParser<List<TargetedOffer>> createTargetedOfferListParser() {
        return new BaseJsonParser<List<TargetedOffer>>() {
            @Override
            public ApiResponse<List<TargetedOffer>> parse(InputStream response) throws ResponseException {
                Type targetedOfferListType = new TypeToken<ApiResponse<List<TargetedOffer>>>() {}.getType();
                return parseJSONv2(response,
                                   targetedOfferListType);
            }
        };
    }
}
