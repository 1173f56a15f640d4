/*
 * Signs each Volley request with OAuth and sends it through OkHttp, with the signature in the
 * query string rather than a header. performRequest records the request's ApiRequest and HTTP verb
 * in fields and then hands off to HurlStack, which calls createConnection. createConnection reads
 * those fields, so both methods are synchronized to keep one request's values from being
 * overwritten by another thread. It signs a throwaway connection to an extended URL, gathers the
 * signature and parameters, and opens the real connection on the URL's path plus that query.
 */
package me.welretor.api.network;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.util.DDLog;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.AuthorizationHeaderSigningStrategy;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;

public class OAuthStack extends HurlStack {

    /**
     * Creates every connection that is actually sent; the connection from URL.openConnection only
     * carries the signing.
     */
    private final OkUrlFactory mOkUrlFactory;
    private OAuthConsumer mOAuthConsumer;
    private final String mBundleId;
    private final String mBundleSecrete;
    /**
     * The verb chosen in performRequest, applied to both connections; a method other than the four
     * mapped ones keeps the previous request's value, or null before the first request.
     */
    private String requestString;

    public OAuthStack(final String bundleId, final String bundleSecrete) {
        mOkUrlFactory = new OkUrlFactory(new OkHttpClient());
        this.mBundleId = bundleId;
        this.mBundleSecrete = bundleSecrete;
    }

    @Override
    public synchronized HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // The cast requires every request given to this stack to be a NetworkRequester; its
        // ApiRequest supplies the signing method that createConnection reads later.
        mApiRequest = ((NetworkRequester) request).getApiRequest();

        if (request.getMethod() == Request.Method.POST) {
            requestString = "POST";
        } else if (request.getMethod() == Request.Method.GET) {
            requestString = "GET";
        } else if (request.getMethod() == Request.Method.DELETE) {
            requestString = "DELETE";
        } else if (request.getMethod() == Request.Method.PUT) {
            requestString = "PUT";
        }

        return super.performRequest(request, additionalHeaders);
    }

    private ApiRequest mApiRequest;

    @Override
    protected synchronized HttpURLConnection createConnection(URL url) throws IOException {
        // A fresh consumer is built for each connection, so the signing strategy set below and the
        // collected parameters belong to this request only.
        final OAuthConsumerFactory oAuthConsumerFactory = new OAuthConsumerFactory(mApiRequest.signingMethod, mBundleId, mBundleSecrete);
        mOAuthConsumer = oAuthConsumerFactory.create();

        String mUrl = url.toString();
        // The flags and the event id are joined with '&', extending the query of the incoming URL,
        // and they are part of what gets signed.
        mUrl = mUrl + "&authbypasstoken=true&isbundlecredentials=1";
        final WelreTorApplication ddApp = WelreTorApplication.getInstance();

        final String id = EventConfigManager.getInstance(ddApp).getEventConfig().getId();
        if (StringUtils.isNotBlank(id)) {
            mUrl = mUrl + "&applicationid=" + id;
        }

        try {

            // Starts the final query: the strategy below appends the signature first, and each
            // request parameter then follows after '&'.
            final StringBuilder signatureBuilder = new StringBuilder("?");

            // Captures the computed signature so it can be sent as a query parameter
            mOAuthConsumer.setSigningStrategy(new AuthorizationHeaderSigningStrategy() {
                @Override
                public String writeSignature(String signature, HttpRequest request, HttpParameters requestParameters) {
                    try {
                        signatureBuilder.append("oauth_signature=").append(URLEncoder.encode(signature, "UTF-8"));
                    } catch (UnsupportedEncodingException ex) {
                        throw new RuntimeException(ex);
                    }
                    // The parent strategy still runs, so the signing connection also carries the
                    // header form of the signature.
                    return super.writeSignature(signature, request, requestParameters);
                }
            });
            final URL signingUrl = new URL(mUrl);
            // Opened only as the object the consumer signs; its verb must match the real request,
            // because the OAuth signature base string includes the HTTP method.
            final HttpURLConnection connection = (HttpURLConnection) signingUrl.openConnection();
            connection.setRequestMethod(requestString);
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            mOAuthConsumer.sign(connection);

            // The parameters the consumer used for signing, each written back as key=value query
            // text so the receiver can rebuild what was signed.
            final HttpParameters requestParameters = mOAuthConsumer.getRequestParameters();
            if (requestParameters != null) {
                for (String key:requestParameters.keySet()) {
                    signatureBuilder.append("&");
                    signatureBuilder.append(requestParameters.getAsQueryString(key));
                }
            }

            // Everything after the first '?' of the original URL is dropped and replaced by the
            // built query; for example, events?x=1 becomes events?oauth_signature=<encoded>
            // followed by &<key>=<value> for each collected parameter.
            mUrl = url.toString().split("\\?")[0] + signatureBuilder.toString();

            final URL finalUrl = new URL(mUrl);

            final HttpURLConnection finalConnection = mOkUrlFactory.open(finalUrl);
            finalConnection.setRequestProperty("Accept", "application/json");
            finalConnection.setRequestMethod(requestString);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                finalConnection.setRequestProperty("Accept-Encoding", "");
            }
            finalConnection.setReadTimeout(15000);
            finalConnection.setConnectTimeout(15000);

            DDLog.d("DD", " signed url " + finalConnection.getURL().toString());
            return finalConnection;
        } catch (OAuthExpectationFailedException e) {
            e.printStackTrace();
        } catch (OAuthCommunicationException e) {
            e.printStackTrace();
        } catch (OAuthMessageSignerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
