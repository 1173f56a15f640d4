/*
 * Lead capture client built on BaseService. Each public method builds a v2 URL, may serialize a
 * body with upper camel case Gson, and executes an ApiRequest signed with USER_PASSWORD_TOKEN.
 * Every request parses its response with createLeadListParser into an ApiResponse holding a list
 * of leads. That response reaches the caller only through the supplied NetworkRequestCallBack.
 * Requests run as soon as they are built, so setServiceInfo must have been called beforehand.
 */
package me.welretor.api.impl.base;

import android.support.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.requests.RequestInformationRequest;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Lead;
import me.welretor.model.LeadExclusionStratergy;

public class LeadBaseService extends BaseService {

    private static final String BASE_LEAD_SERVICE_URL = "leadcapture";

    /**
     * Serves both as the request path and, in getAllLeads, as the key under which the leads sync
     * time is read.
     */
    public static final String LEADS_URL = BASE_LEAD_SERVICE_URL + "/leads";
    /**
     * Not under leadcapture; createApiV2Url fills the %s with the item id.
     */
    private static final String REQUEST_INFO_URL = "items/%s/leads";
    private final String LEADS_BY_ID_URL = BASE_LEAD_SERVICE_URL + "/leads/%s";

    public LeadBaseService() {
        super();
    }

    public void getAllLeads(NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        // (Object) null yields a one-element array, so String.format still runs; LEADS_URL has no
        // specifier, so the extra null argument is ignored.
        String url = createApiV2Url(LEADS_URL, (Object) null);
        // Adds modifiedSince only when a sync time is stored under LEADS_URL.
        url = appendModifiedSince(url, LEADS_URL);
        ApiRequest<List<Lead>> apiRequest = new ApiRequestBuilder<List<Lead>>()
                .setMethod(0)
                .setUrl(url)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        apiRequest.execute();
    }

    public void createLead(Lead lead, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        String url = createApiV2Url(LEADS_URL, (Object) null);
        // A fresh Gson per call combines upper camel case names with LeadExclusionStratergy, which
        // decides which Lead fields are left out of the body.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setExclusionStrategies(new LeadExclusionStratergy())
                .create();
        String data = gson.toJson(lead, Lead.class);

        ApiRequest<List<Lead>> apiRequest = new ApiRequestBuilder<List<Lead>>()
                .setMethod(1)
                .setBody(data)
                .setUrl(url)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        apiRequest.execute();
    }

    public void updateLead(Lead lead, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        // The lead id fills the %s, so id "7" gives base +
        // "/leadcapture/leads/7?allowhtml=true&binaryVersion=" + version. The body is serialized
        // exactly as in createLead.
        String url = createApiV2Url(LEADS_BY_ID_URL, lead.getId());
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setExclusionStrategies(new LeadExclusionStratergy())
                .create();
        String data = gson.toJson(lead, Lead.class);

        ApiRequest<List<Lead>> apiRequest = new ApiRequestBuilder<List<Lead>>()
                .setMethod(2)
                .setBody(data)
                .setUrl(url)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        apiRequest.execute();
    }

    public void sendInformationRequest(String itemId, @Nullable String note, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        String url = createApiV2Url(REQUEST_INFO_URL, itemId);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

        RequestInformationRequest requestInformationRequest = new RequestInformationRequest();
        // Gson omits null fields by default, so a missing note is sent as an empty string and the
        // notes value stays in the body.
        requestInformationRequest.setNotes(note == null ? "" : note);

        String data = gson.toJson(requestInformationRequest, RequestInformationRequest.class);
        ApiRequest<List<Lead>> apiRequest = new ApiRequestBuilder<List<Lead>>()
                .setMethod(1)
                .setBody(data)
                .setUrl(url)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        apiRequest.execute();
    }

    public void cancelInformationRequest(String itemId, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        // Uses the same URL as sendInformationRequest; only the method code differs, and no body
        // is sent.
        String url = createApiV2Url(REQUEST_INFO_URL, itemId);

        ApiRequest<List<Lead>> apiRequest = new ApiRequestBuilder<List<Lead>>()
                .setMethod(3)
                .setUrl(url)
                .setParser(createLeadListParser())
                .setSigningMethod(SigningMethod.USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .build();

        apiRequest.execute();
    }

    /**
     * Shared by all five request methods. The anonymous TypeToken keeps ApiResponse<List<Lead>>
     * available at runtime for parseJSONv2.
     */
    public BaseJsonParser<List<Lead>> createLeadListParser() {
        return new BaseJsonParser<List<Lead>>() {
            @Override
            public ApiResponse<List<Lead>> parse(InputStream src) throws ResponseException {
                return parseJSONv2(src, new TypeToken<ApiResponse<List<Lead>>>() {
                }.getType());
            }
        };
    }
}
