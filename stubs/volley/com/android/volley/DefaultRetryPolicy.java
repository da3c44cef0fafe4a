// Stand-in for the unserved Volley fork: timeout per attempt and retries after a timeout.
package com.android.volley;

public class DefaultRetryPolicy {
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    /** Counts one more attempt and grows the timeout by the multiplier; false once the retries are used up. */
    boolean retry() {
        if (mCurrentRetryCount++ >= mMaxNumRetries) return false;
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        return true;
    }
}
