package com.eldero.ltcarpool.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.FileDownloader;
import com.eldero.ltcarpool.application.LtApplication;

/**
 * The one app-wide request queue behind HttpVolleyUtil, built on first use with the app context.
 * getInstance and addToRequestQueue may be called from worker threads.
 */
public class VolleyUtils {

    private static VolleyUtils instance;
    private final RequestQueue queue;
    private final FileDownloader fileLoader;

    private VolleyUtils() {
        queue = new RequestQueue(LtApplication.getContext());
        fileLoader = new FileDownloader(queue);
    }

    public static synchronized VolleyUtils getInstance() {
        if (instance == null) {
            instance = new VolleyUtils();
        }
        return instance;
    }

    public void addToRequestQueue(Request<?> request) {
        queue.add(request);
    }

    /** A downloader that shares the same queue. */
    public FileDownloader getFileLoader() {
        return fileLoader;
    }
}
