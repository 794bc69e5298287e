// Stand-in for the Volley variant's (Netroid-shaped) FileDownloader: GETs a URL on the given
// queue into storeFilePath, reporting Listener.onProgressChange(total, done) on the main looper;
// ends with onSuccess(null), onError or, after discard(), onCancel (and the file is deleted).
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.listener.Listener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class FileDownloader {

    private final RequestQueue queue;
    private final List<DownloadController> tasks = new ArrayList<DownloadController>();

    public FileDownloader(RequestQueue queue) {
        this.queue = queue;
    }

    public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(new DownloadRequest(storeFilePath, url, listener));
        synchronized (tasks) {
            tasks.add(controller);
        }
        queue.add(controller.request);
        return controller;
    }

    /** Discards every task added so far. */
    public void clearAll() {
        synchronized (tasks) {
            for (DownloadController c : tasks) {
                c.discard();
            }
            tasks.clear();
        }
    }

    public class DownloadController {
        private final DownloadRequest request;

        DownloadController(DownloadRequest request) {
            this.request = request;
        }

        public boolean isDownloading() {
            return !request.isCanceled() && !request.hasHadResponseDelivered();
        }

        /** Stops the task; its listener gets onCancel unless it already had its answer. */
        public void discard() {
            request.cancel();
        }
    }

    private static class DownloadRequest extends Request<Void> {
        private final String path;

        DownloadRequest(String path, String url, Listener<Void> listener) {
            super(Method.GET, url, listener);
            this.path = path;
        }

        @Override
        protected Void parseResponse(HttpURLConnection connection) throws Exception {
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buf = new byte[8192];
                int n;
                while (!isCanceled() && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    postProgress(total, done);
                }
            }
            if (isCanceled()) {
                new File(path).delete();
            }
            return null;
        }
    }
}
