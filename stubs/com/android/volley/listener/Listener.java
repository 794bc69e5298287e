// Stand-in for the Volley variant's (Netroid-shaped) Listener: callbacks of one request, all
// delivered on the main looper. onSuccess, onError or onCancel comes exactly once, then onFinish.
package com.android.volley.listener;

import com.android.volley.VolleyError;

public abstract class Listener<T> {

    public void onPreExecute() {
    }

    public void onNetworking() {
    }

    public void onUsedCache() {
    }

    public void onRetry() {
    }

    public void onProgressChange(long fileSize, long downloadedSize) {
    }

    public abstract void onSuccess(T response);

    public void onError(VolleyError error) {
    }

    public void onCancel() {
    }

    public void onFinish() {
    }
}
