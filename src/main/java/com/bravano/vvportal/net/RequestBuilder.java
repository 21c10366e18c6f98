package com.bravano.vvportal.net;

import com.bravano.vvportal.VVPApplication;

import java.util.HashMap;
import java.util.UUID;

/** The parameters every request to the portal server carries. */
public class RequestBuilder {
    /**
     * X-NO (a fresh request number), X-TS (seconds), X-APPID (the app identifier) and X-UID (the
     * current user); the server keys the transform of its answer with them (HeaderBuilder).
     */
    public static HashMap<String, String> baseParams() {
        VVPApplication app = VVPApplication.instance;
        HashMap<String, String> params = new HashMap<>();
        params.put("X-NO", UUID.randomUUID().toString().replace("-", ""));
        params.put("X-TS", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("X-APPID", app.appInfo.appIdentifier);
        params.put("X-UID", String.valueOf(app.user.id));
        return params;
    }
}
