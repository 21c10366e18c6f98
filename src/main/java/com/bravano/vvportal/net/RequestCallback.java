package com.bravano.vvportal.net;

import java.util.Map;

/**
 * Answer of a request sent by AccountApi: the response body with the parameters the request sent
 * (its X-* values among them), or the error that ended it.
 */
public interface RequestCallback {
    /**
     * sentParams is the map that was sent, so its X-* values can key the answer's transform
     * (HeaderBuilder).
     */
    void onResponse(String body, Map<String, String> sentParams);

    void onError(Throwable e);
}
