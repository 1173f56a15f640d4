/*
 * Describes one HTTP call and dispatches it. The constructor records the method, url, body,
 * signing, parser, callback, content type, headers and tag, adds the event's application id to the
 * url and asks the application to inject the EventQueueManager. execute then wraps the request in
 * a NetworkRequester, sets its retry policy and queues it.
 */
package me.welretor.api.impl.base;

import com.android.volley.DefaultRetryPolicy;

import java.io.Serializable;
import java.util.HashMap;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.NetworkRequester;

import org.apache.commons.lang3.StringUtils;

public class ApiRequest<V> implements Serializable {


    @Inject
    EventQueueManager eventQueueManager;

    private final String tag;
    public int method;
    public String url;
    public byte[] body;
    public SigningMethod signingMethod;
    public NetworkRequestCallBack networkRequestCallBack;
    public BaseJsonParser baseJsonParser;
    public String contentType;
    public HashMap<String, String> headers;

    public boolean isClientCredentialAllowed = false;

    /**
     * Constructor sets all the fields and appends the application id to the url.
     */
    public ApiRequest(int method, String url, byte[] body, SigningMethod signingMethod,
                      NetworkRequestCallBack<V> networkRequestCallBack, BaseJsonParser baseJsonParser,
                      String contentType, boolean isClientCredentialAllowed,
                      HashMap<String, String> headers, String tag) {
        // Precondition: the EventConfigManager and its event config must both exist when a request
        // is built.
        final String appId = EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig().getId();
        this.method = method;
        this.url = url;
        // With id 42, "a" becomes "a?applicationid=42" and "a?x=1" becomes
        // "a?x=1&applicationid=42"; a blank id leaves the url as given.
        if (StringUtils.isNotBlank(appId)) {
            if (url.contains("?")) {
                this.url = url + "&applicationid=" + appId;
            } else {
                this.url = url + "?applicationid=" + appId;
            }
        }
        this.body = body;
        this.signingMethod = signingMethod;
        this.baseJsonParser = baseJsonParser;
        this.networkRequestCallBack = networkRequestCallBack;
        this.contentType = contentType;
        this.isClientCredentialAllowed = isClientCredentialAllowed;
        this.tag = tag;
        this.headers = headers;
        // Injection is the last step, so eventQueueManager is set before any call to execute.
        WelreTorApplication.getInstance().inject(this);
    }

    /**
     * Call this method after building this {@link ApiRequest} object to execute this request.
     */
    public void execute() {
        NetworkRequester request = new NetworkRequester(this);
        // A non-blank tag cancels requests already queued under that tag, so only the newest
        // request per tag stays pending. Untagged requests are queued under their url and are not
        // cancelled here.
        if (!StringUtils.isBlank(tag)){
            eventQueueManager.cancelPendingRequests(tag);
        }
        // 50,000 ms initial timeout, one retry, and Volley's default backoff multiplier.
        final int SOCKET_TIMEOUT = 1000 * 50;
        request.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        eventQueueManager.addToRequestQueue(request, StringUtils.isBlank(tag) ? this.url : tag);
    }

}
