// Stand-in for the Volley variant's StringRequest: the answer's body as text.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.listener.Listener;

import java.net.HttpURLConnection;

public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Listener<String> listener) {
        super(method, url, listener);
    }

    @Override
    protected String parseResponse(HttpURLConnection connection) throws Exception {
        return readText(connection);
    }
}
