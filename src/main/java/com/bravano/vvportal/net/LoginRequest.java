package com.bravano.vvportal.net;

import com.bravano.vvportal.net.http.HttpRequest;

import java.util.Map;

/** A third-party login (RequestBuilder.createThirdLoginRequest): its fields, and the avatar as a file part. */
public class LoginRequest extends HttpRequest {
    /**
     * Adds nothing to HttpRequest beyond a public constructor and a type of its own.
     */
    public LoginRequest(String url, Map<String, String> params) {
        super(url, params);
    }
}
