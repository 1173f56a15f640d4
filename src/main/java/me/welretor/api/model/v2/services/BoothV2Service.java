package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Booth;

/**
 * The booths of the event's map levels.
 */
public class BoothV2Service extends BaseV2Service {

    public static final String BOOTHS_URL = "booths";

    /** The booths changed since the last booth sync (all of them the first time). */
    public void getBooths(NetworkRequestCallBack<List<Booth>> callBack) {
        // BOOTHS_URL is both the path and the second argument of appendModifiedSince, so renaming
        // it changes both.
        send(Request.Method.GET, appendModifiedSince(createApiV2Url(BOOTHS_URL), BOOTHS_URL), null,
                createParser(new TypeToken<ApiResponse<List<Booth>>>() {
                }.getType()), callBack);
    }
}
