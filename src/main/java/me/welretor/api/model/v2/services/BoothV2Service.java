package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Booth;

/**
 * The booths of the event's map levels.
 */
public class BoothV2Service extends BaseService {

    protected static final String BOOTHS_URL = "booths";

    public void getBooths(NetworkRequestCallBack<List<Booth>> callBack) {
        new ApiRequestBuilder<List<Booth>>()
                .setMethod(Request.Method.GET)
                .setUrl(createApiV2Url(BOOTHS_URL))
                .setParser(createBoothListParser())
                .setNetworkRequestCallBack(callBack)
                .build()
                .execute();
    }

    protected BaseJsonParser<List<Booth>> createBoothListParser() {
        return new BaseJsonParser<List<Booth>>() {
            @Override
            public ApiResponse<List<Booth>> parse(InputStream is) throws ResponseException {
                Type listType = new TypeToken<ApiResponse<List<Booth>>>() {
                }.getType();
                return parseJSONv2(is, listType);
            }
        };
    }
}
