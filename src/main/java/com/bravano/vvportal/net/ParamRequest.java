package com.bravano.vvportal.net;

import com.bravano.vvportal.net.http.HttpRequest;

import java.util.Map;

/** A request made of a url and its parameters only. */
public class ParamRequest extends HttpRequest {
    /**
     * Public, because HttpRequest's own constructor is protected.
     */
    public ParamRequest(String url, Map<String, String> params) {
        super(url, params);
    }
}
