/*
 * Process-wide holder of Volley request queues. The first getInstance call fixes the context and
 * ServiceInfo and builds the main queue. That queue signs through ApiRequestStack when the
 * identity_service_authentication resource is true, and through OAuthStack otherwise. A second,
 * plain Volley queue for auth calls is created on first use, and pending requests on the main
 * queue can be cancelled by tag.
 */
package me.welretor.api.network;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;

import org.apache.commons.lang3.StringUtils;

public class EventQueueManager {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
     */
    public static final int MAX_CACHE_SIZE_IN_BYTES = 10 * 1024 * 1024;
    private static EventQueueManager mInstance;
    private static Context mApplicationContext;
    private static final String DEFAULT_CACHE_DIR = "volley";
    private RequestQueue mRequestQueue;
    private RequestQueue mAuthQueue;

    /**
     * Default request tag, the simple name of WelreTorApplication.
     */
    private static final String TAG = WelreTorApplication.class.getSimpleName();

    /**
     * Synchronized so concurrent first calls create only one instance; the arguments of later
     * calls are ignored.
     */
    public static synchronized EventQueueManager getInstance(Context baseContext, ServiceInfo serviceInfo) {
        if (null == mInstance)
            mInstance = new EventQueueManager(baseContext, serviceInfo);
        return mInstance;
    }

    private boolean isIdentity;
    private ServiceInfo mServiceInfo;
    private IdentityCredentialStore identityCredentialStore;

    private EventQueueManager(Context context, ServiceInfo serviceInfo) {
        // The fields read by getRequestQueue are set first, because the last line builds the queue
        // from them.
        isIdentity = context.getResources().getBoolean(R.bool.identity_service_authentication);
        this.mServiceInfo = serviceInfo;
        identityCredentialStore = new SharedPrefIdentityCrendentialStore(context);
        this.mApplicationContext = context.getApplicationContext();
        this.mRequestQueue = getRequestQueue();
    }


    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {

            HurlStack signingStack;
            int numNetworkThread = 3;
            // Identity mode runs one network thread, so its requests reach ApiRequestStack one at
            // a time; OAuth mode runs three.
            if (isIdentity) {
                signingStack = new ApiRequestStack(identityCredentialStore, mServiceInfo);
                numNetworkThread = 1;
            } else {
                signingStack = createOAuthConsumer();
            }

            // The cache lives in a "volley" folder under the app cache directory, though
            // NetworkRequester turns caching off for its own requests.
            File cacheDir = new File(mApplicationContext.getCacheDir(), DEFAULT_CACHE_DIR);
            Cache cache = new DiskBasedCache(cacheDir, MAX_CACHE_SIZE_IN_BYTES);
            Network network = new BasicNetwork(signingStack);

            mRequestQueue = new RequestQueue(cache, network, numNetworkThread);
            mRequestQueue.start();

        }
        return mRequestQueue;
    }

    /**
     * Separate queue with Volley's default setup, without the signing stacks used by the main
     * queue.
     */
    public RequestQueue getAuthRequestQueue() {
        if (mAuthQueue == null) {
            mAuthQueue = Volley.newRequestQueue(mApplicationContext);
            mAuthQueue.start();
        }
        return mAuthQueue;
    }


    public <T> void addToRequestQueue(NetworkRequester req, String tag) {
        // A null or empty tag falls back to TAG.
        req.setTag(((StringUtils.isEmpty(tag)) ? TAG : tag));
        getRequestQueue().add(req);
    }


    /**
     * Only the main queue is cancelled; the auth queue is left alone, and nothing happens before
     * the main queue exists.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    private OAuthStack createOAuthConsumer() {
        return new OAuthStack(StateManager.getBundleId(mApplicationContext),
                StateManager.getBundleSecrete(mApplicationContext));
    }

}
