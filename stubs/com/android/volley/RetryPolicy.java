// Stand-in for Volley's RetryPolicy: timeout of the current attempt and whether to try again.
package com.android.volley;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Prepares the next attempt, or throws the error when no retry is left. */
    void retry(VolleyError error) throws VolleyError;
}
