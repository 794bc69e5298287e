// Stand-in for the Volley variant's JsonObjectRequest: sends a JSON body (UTF-8), answers the
// body parsed as a JSONObject.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.listener.Listener;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject jsonRequest;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Listener<JSONObject> listener) {
        super(method, url, listener);
        this.jsonRequest = jsonRequest;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return jsonRequest == null ? null : jsonRequest.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected JSONObject parseResponse(HttpURLConnection connection) throws Exception {
        // Always decoded as UTF-8 here, while Volley takes the charset from the answer's
        // Content-Type, UTF-8 when none is given.
        return new JSONObject(readText(connection));
    }
}
