package com.bravano.vvportal.config;

/** Where the app's files (covers, channel images) are served from. */
public class ServerConfig {
    public String fileServerUrl;

    public ServerConfig(String fileServerUrl) {
        // The url is kept as given; nothing is appended or validated.
        this.fileServerUrl = fileServerUrl;
    }
}
