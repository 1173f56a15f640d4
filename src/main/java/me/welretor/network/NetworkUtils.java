/*
 * Thin wrapper over one OkHttp client that sends requests given as a URL or as a prebuilt Request.
 * execute runs a request synchronously and call runs it asynchronously. After execute, the caller
 * passes the Response to close to release its body. Builder wraps Request.Builder for requests
 * that need headers.
 */
package me.welretor.network;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import me.welretor.util.DDLog;

public class NetworkUtils {
    protected OkHttpClient client = new OkHttpClient();

    public NetworkUtils(){

    }

    public Response execute(String url) {
        Request request = new Request.Builder().url(url).build();
        return execute(request);
    }

    /**
     * Returns null instead of throwing when the call fails with an IOException, so callers must
     * check for null. Non-2xx responses are still returned.
     */
    public Response execute(Request request) {

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            DDLog.e("Problems calling " + request.urlString(), e);
        }

        return response;
    }

    /**
     * Null-safe, so the result of execute can be passed here directly, even after a failure.
     */
    public void close(Response response){
        if (response != null) {
            try {
                response.body().close();
            } catch (IOException e) {
                DDLog.e("Problems closing Response ", e);
            }
        }
    }

    public void call(String url, Callback callback){
        Request request = new Request.Builder().url(url).build();
        call(request, callback);
    }

    public void call(Request request, Callback callback){
        // enqueue runs the request on OkHttp's dispatcher threads and reports the outcome to
        // callback. This method does no error handling of its own.
        client.newCall(request).enqueue(callback);
    }

    public static class Builder{
        Request.Builder builder = new Request.Builder();
        public Builder(){}

        public static Builder create(String url ){
            return new Builder().url(url);
        }

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder addHeader(String key, String value) {
            builder.addHeader(key,value);
            return this;
        }

        public com.squareup.okhttp.Request build(){
            return builder.build();
        }

    }
}
