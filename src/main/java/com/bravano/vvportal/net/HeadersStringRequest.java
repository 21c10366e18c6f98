package com.bravano.vvportal.net;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class HeadersStringRequest extends StringRequest {

    private Map<String, String> headers;

    public HeadersStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, listener, errorListener);
        // When headers is null the field stays null, and getParams then returns null.
        if (headers != null) {
            this.headers = headers;
        }
    }

    /**
     * The supplied map is sent as form parameters through getParams, not as HTTP headers.
     */
    @Override
    protected Map<String, String> getParams() {
        return headers;
    }
}
