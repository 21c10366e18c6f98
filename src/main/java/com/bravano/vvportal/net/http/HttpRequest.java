package com.bravano.vvportal.net.http;

import java.util.Map;

/** What HttpClient sends: url, parameters (query or form parts), headers and optional file parts. */
public class HttpRequest {
    private final String url;
    private final Map<String, String> params;
    /**
     * Null until setHeaders is called.
     */
    private Map<String, String> headers;
    private String fileFieldName;
    private Map<String, FilePart> files;
    /**
     * Protected so that subclasses can supply their own encoding.
     */
    protected QueryEncoder queryEncoder;

    protected HttpRequest(String url, Map<String, String> params) {
        this.url = url;
        // Keeps the caller's map as given, so later changes to it are sent too.
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /** Null: HttpClient URL-encodes the parameters itself. */
    public QueryEncoder getQueryEncoder() {
        return queryEncoder;
    }

    public String getFileFieldName() {
        return fileFieldName;
    }

    public Map<String, FilePart> getFiles() {
        return files;
    }

    /** Files are sent as parts named fileFieldName, keyed by file name. */
    public void setFiles(String fileFieldName, Map<String, FilePart> files) {
        // Replaces any files set earlier; only one field name applies to all of them.
        this.fileFieldName = fileFieldName;
        this.files = files;
    }
}
