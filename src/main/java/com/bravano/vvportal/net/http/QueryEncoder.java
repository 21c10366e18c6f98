package com.bravano.vvportal.net.http;

import java.util.Map;

/** A request's own query-string encoding, used by HttpClient in place of its default one. */
public interface QueryEncoder {
    /** Returns the query to append to url (which already ends with "?"). */
    String encode(String url, Map<String, String> params);
}
