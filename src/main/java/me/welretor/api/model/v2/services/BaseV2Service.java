package me.welretor.api.model.v2.services;

import java.io.InputStream;
import java.lang.reflect.Type;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * What the admin, user and booth services share: sending a request and parsing the API's envelope.
 */
public abstract class BaseV2Service extends BaseService {

    /** Sends the request signed with the user's token (the builder's default); body null for none. */
    protected <T> void send(int method, String url, String body, BaseJsonParser<T> parser, NetworkRequestCallBack<T> callBack) {
        // Uses the user's token, which is the builder's default signing.
        send(method, url, body, SigningMethod.USER_PASSWORD_TOKEN, parser, callBack);
    }

    /** Sends the request with the given signing; body null for none. */
    protected <T> void send(int method, String url, String body, SigningMethod signingMethod, BaseJsonParser<T> parser,
                            NetworkRequestCallBack<T> callBack) {
        ApiRequestBuilder<T> builder = new ApiRequestBuilder<T>()
                .setMethod(method)
                .setUrl(url)
                .setSigningMethod(signingMethod)
                .setParser(parser)
                .setNetworkRequestCallBack(callBack);
        // Null means the request carries no body, so the builder's body is set only for a non-null
        // value.
        if (body != null) {
            builder.setBody(body);
        }
        // The result reaches the caller only through the callback.
        builder.build().execute();
    }

    /** Parses the envelope with a Value of the given type. */
    protected <T> BaseJsonParser<T> createParser(final Type apiResponseType) {
        // The Type is captured because the generic T is erased at run time. The parser needs the
        // full envelope type, such as a TypeToken's getType().
        return new BaseJsonParser<T>() {
            @Override
            public ApiResponse<T> parse(InputStream is) throws ResponseException {
                return parseJSONv2(is, apiResponseType);
            }
        };
    }

    /** Parses the envelope with a list Value and keeps its first element. */
    protected <T> BaseJsonParser<T> createFirstParser(final Type apiResponseListType) {
        // Same as createParser, but the Value must be a list type.
        return new BaseJsonParser<T>() {
            @Override
            public ApiResponse<T> parse(InputStream is) throws ResponseException {
                return parseJSONFirstV2(is, apiResponseListType);
            }
        };
    }
}
