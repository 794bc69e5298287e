// Stand-in for Volley's DefaultRetryPolicy: initial timeout, number of retries, and the backoff
// multiplier that grows the timeout after each failed attempt.
package com.android.volley;

public class DefaultRetryPolicy {

    private int timeoutMs;
    private int retriesLeft;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
        this.retriesLeft = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    int getCurrentTimeout() {
        return timeoutMs;
    }

    /** Prepares the next attempt, or throws the error when no retry is left. */
    void retry(VolleyError error) throws VolleyError {
        if (retriesLeft-- <= 0) {
            throw error;
        }
        timeoutMs += (int) (timeoutMs * backoffMultiplier);
    }
}
