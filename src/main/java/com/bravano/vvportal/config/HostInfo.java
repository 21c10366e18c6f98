package com.bravano.vvportal.config;

/** Where the portal server answers (the server_url setting). */
public class HostInfo {
    public String baseUrl;

    public HostInfo(String baseUrl) {
        // The url is stored as given; no trailing slash is added or checked.
        this.baseUrl = baseUrl;
    }
}
