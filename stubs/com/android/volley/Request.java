// Stand-in for the Volley variant's Request: method, URL, retry policy, body and listener of one
// HTTP request. The body is getParams() form-encoded in UTF-8 (none if getParams() is null);
// subclasses turn the answer into T. RequestQueue runs it.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.listener.Listener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    final int method;
    final String url;
    final Listener<T> listener;
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    private volatile boolean canceled;
    private volatile boolean finished;

    public Request(int method, String url, Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** True once the final callback has been delivered. */
    public boolean hasHadResponseDelivered() {
        return finished;
    }

    protected Map<String, String> getParams() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] getBody() {
        Map<String, String> params = getParams();
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Turns a 2xx answer into the result; called on a worker thread. */
    protected abstract T parseResponse(HttpURLConnection connection) throws Exception;

    /** The answer's body as UTF-8 text. */
    protected static String readText(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected void postProgress(final long fileSize, final long downloadedSize) {
        post(() -> listener.onProgressChange(fileSize, downloadedSize));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Delivers the one final callback (onCancel if canceled meanwhile), then onFinish. */
    void deliver(final T result, final VolleyError error) {
        post(() -> {
            finished = true;
            if (canceled) {
                listener.onCancel();
            } else if (error != null) {
                listener.onError(error);
            } else {
                listener.onSuccess(result);
            }
            listener.onFinish();
        });
    }
}
