/*
 * Volley string request that returns the caller-supplied map from getParams. Volley encodes that
 * map as form parameters in the request body.
 */
package com.bravano.vvportal.net;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class HeadersStringRequest extends StringRequest {

    /**
     * Stored as given. A null map means Volley sends no parameters.
     */
    private Map<String, String> params;

    public HeadersStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
