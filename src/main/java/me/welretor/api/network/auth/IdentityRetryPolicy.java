package me.welretor.api.network.auth;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Volley retry policy with multiplicative backoff. On a 401 it first refreshes the token
 * synchronously so the next attempt carries the new credential.
 */
public class IdentityRetryPolicy implements RetryPolicy {

    /** The current timeout in milliseconds. */
    private int mCurrentTimeoutMs;

    /** The current retry count. */
    private int mCurrentRetryCount;

    /** The maximum number of attempts. */
    private final int mMaxNumRetries;

    /** The backoff multiplier for the policy. */
    private final float mBackoffMultiplier;

    private IdentityTokenRefresher mIdentityTokenRefresher;
    private boolean isClientCredentialAllowed;

    /**
     * Constructs a new retry policy.
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxNumRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public IdentityRetryPolicy( int initialTimeoutMs, int maxNumRetries, float backoffMultiplier,
                                IdentityTokenRefresher identityTokenRefresher, boolean isClientCredentialsAllowed) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
        mIdentityTokenRefresher = identityTokenRefresher;
        this.isClientCredentialAllowed = isClientCredentialsAllowed;
    }

    /**
     * Returns the current timeout.
     */
    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * @param error The error code of the last attempt.
     * @throws VolleyError In the event that the maximum number of retries has been exceeded.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {

        // The count is incremented before the check. With maxNumRetries = 2, two retries run
        // (three attempts in total) and the third failure rethrows.
        mCurrentRetryCount++;

        if (!hasAttemptRemaining()) {
            throw error;
        }

        if (error.networkResponse != null) {

            if (error.networkResponse.statusCode == 401) {
                mIdentityTokenRefresher.setAllowClientCredentials(isClientCredentialAllowed);
                // Blocks for up to 50 s and throws on the main thread. Volley calls retry on its
                // network dispatcher thread.
                mIdentityTokenRefresher.refreshToken();
            }
        }

        // The float result is truncated back to int. For example, 2500 ms with multiplier 1.0
        // grows to 5000 and then 10000.
        mCurrentTimeoutMs += (mCurrentTimeoutMs * mBackoffMultiplier);
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        return mCurrentRetryCount <= mMaxNumRetries;
    }
}
