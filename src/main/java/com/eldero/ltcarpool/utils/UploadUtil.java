/*
 * Sends one file plus optional text fields to a URL as a multipart POST and reports the outcome to
 * a listener. uploadFile captures the current listener and starts a new thread, which runs post to
 * stream the form and read back the reply body. Any exception from post, a non-200 status
 * included, becomes code -1 and a "上传失败：" message instead of propagating. The shared instance
 * holds only the listener slot, so uploads started through it report to whichever listener was set
 * when each began.
 */
package com.eldero.ltcarpool.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Multipart/form-data uploads on a worker thread. Each upload calls onUploadDone exactly once,
 * from that worker thread: on success with "上传结果：" + the server's body, otherwise with a
 * message without that prefix. No caller uses progress, so initUpload and onUploadProcess are not
 * called.
 */
public class UploadUtil {

    /**
     * Eager singleton; getInstance returns this same object on every call.
     */
    private static final UploadUtil INSTANCE = new UploadUtil();
    /**
     * volatile so a listener set on one thread is seen by uploadFile called on another.
     */
    private volatile OnUploadProcessListener listener;

    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }

    public static UploadUtil getInstance() {
        return INSTANCE;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.listener = listener;
    }

    public void uploadFile(final String filePath, final String fileKey, final String requestURL,
            final Map<String, String> params) {
        // The listener in the slot now answers this upload, even if the slot is replaced later.
        final OnUploadProcessListener l = listener;
        // Every call starts its own thread; nothing limits how many uploads run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Success reports HTTP_OK (200) whatever the body says; only a thrown exception
                // changes the code.
                int code = HttpURLConnection.HTTP_OK;
                String message;
                try {
                    message = "上传结果：" + post(filePath, fileKey, requestURL, params);
                } catch (Exception e) {
                    // -1 covers every failure: a missing file, a bad URL, an I/O error or timeout,
                    // or a non-200 reply whose status then appears in the message.
                    code = -1;
                    message = "上传失败：" + e;
                }
                // With no listener the result is dropped; the callback runs on this worker thread,
                // so a listener that touches views must move to the main thread itself.
                if (l != null) {
                    l.onUploadDone(code, message);
                }
            }
        }).start();
    }

    /** Sends params as text parts and the file as the part fileKey; returns the body of a 200 reply. */
    private static String post(String filePath, String fileKey, String requestURL, Map<String, String> params)
            throws IOException {
        // A null path, a path that does not exist or a directory all fail here, before any
        // connection is opened.
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(filePath));
        }
        // A random UUID as boundary makes a clash with file bytes or field values unlikely.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        // 10 s to connect and 30 s between reads; a timeout surfaces as an exception and so as a
        // failed upload.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Each text field becomes its own part; with boundary B, the entry uid=7 is written as
        // "--B", CRLF, the Content-Disposition line naming uid, a blank line, then 7 and CRLF. A
        // null value is sent as an empty part.
        StringBuilder head = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(e.getKey()).append("\"\r\n\r\n")
                        .append(e.getValue() == null ? "" : e.getValue()).append("\r\n");
            }
        }
        // The file part header ends with a blank line, so the raw bytes copied next form the
        // part's body; filename is the last segment of the path.
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileKey)
                .append("\"; filename=\"").append(file.getName())
                .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        // One 8 KB buffer serves both the file copy and the response read.
        byte[] buf = new byte[8192];
        OutputStream out = conn.getOutputStream();
        // The headers and field values go out as UTF-8 bytes, so non-ASCII keys and values keep
        // their characters.
        out.write(head.toString().getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            // Copies the file in chunks rather than loading it whole; the finally closes the file
            // even when a write fails.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // The leading CRLF ends the file body, and the boundary followed by -- closes the whole
        // form.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        // Closing the stream finishes the request body; getResponseCode then waits for the reply.
        out.close();
        try {
            int code = conn.getResponseCode();
            // Any status other than 200, even another 2xx such as 201, is reported as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("响应码 " + code);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = is.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return body.toString("UTF-8");
        } finally {
            // disconnect runs both after a successful read and after the non-200 throw.
            conn.disconnect();
        }
    }
}
