// Stand-in for the Volley variant's VolleyError: a failed request (I/O error, timeout, non-2xx
// answer or unreadable body).
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
