package com.bravano.vvportal.bean;

/**
 * A service a member signed (table service).
 */
public class ServiceRecord {
    public int serviceId;
    public int memberId;
    public String title;
    public long time;
    public String content;
    public String url;
    /** The signed state the server reports; -1 when it sent none. */
    public int readType;
    public int type;

    /**
     * Values are stored unchanged, so a readType of -1 reaches callers as it is.
     */
    public ServiceRecord(int serviceId, int memberId, String title, long time, String content, String url,
                         int readType, int type) {
        this.serviceId = serviceId;
        this.memberId = memberId;
        this.title = title;
        this.time = time;
        this.content = content;
        this.url = url;
        this.readType = readType;
        this.type = type;
    }
}
