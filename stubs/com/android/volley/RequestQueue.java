// Stand-in for the Volley variant's RequestQueue: a small real HTTP client over
// HttpURLConnection. add() runs the request on a fixed pool of 4 daemon threads, with the retry
// policy's timeout and retry count (I/O failures and timeouts are retried); a non-2xx answer or an
// I/O failure ends in onError(VolleyError). Callbacks arrive once each on the main looper.
package com.android.volley;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "volley-worker");
        t.setDaemon(true);
        return t;
    });

    public RequestQueue(Context context) {
    }

    public void add(Request<?> request) {
        pool.execute(() -> perform(request));
    }

    private <T> void perform(Request<T> request) {
        if (request.isCanceled()) {
            request.deliver(null, null);
            return;
        }
        Request.post(() -> {
            request.listener.onPreExecute();
            request.listener.onNetworking();
        });
        try {
            request.deliver(fetch(request), null);
        } catch (VolleyError e) {
            request.deliver(null, e);
        } catch (Exception e) {
            request.deliver(null, new VolleyError(e));
        }
    }

    private <T> T fetch(Request<T> request) throws Exception {
        byte[] body = request.getBody();
        while (true) {
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(request.url).openConnection();
                int timeout = request.retryPolicy.getCurrentTimeout();
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
                if (request.method == Request.Method.POST) {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = c.getOutputStream()) {
                        if (body != null) {
                            out.write(body);
                        }
                    }
                }
                int code = c.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new VolleyError("HTTP " + code + " " + request.url);
                }
                return request.parseResponse(c);
            } catch (IOException e) {
                request.retryPolicy.retry(new VolleyError(e));
                Request.post(request.listener::onRetry);
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
        }
    }
}
