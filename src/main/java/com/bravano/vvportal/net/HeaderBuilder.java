package com.bravano.vvportal.net;

import com.bravano.vvportal.util.HashTool;

/**
 * The key of one request's response transform, from the X-NO, X-TS, X-APPID and X-UID values the
 * request sent (see RequestBuilder). A missing value takes part as "null".
 */
public class HeaderBuilder {
    public static String build(String no, String ts, String appId, String uid) {
        // Joins the four values in this order with "|" between them, e.g. "n|100|app|5". A null
        // value joins as "null".
        return HashTool.hash(no + "|" + ts + "|" + appId + "|" + uid);
    }
}
