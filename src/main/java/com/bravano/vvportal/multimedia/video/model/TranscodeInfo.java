package com.bravano.vvportal.multimedia.video.model;

/**
 * A transcoded stream of a book's video or audio; row of table transcode_info.
 */
public class TranscodeInfo {
    public int serviceId;
    public int bookId;
    public String videoId;
    public boolean isAudio;
    public int format;
    public long size;
    public int definition;
    public long duration;
    public int width;
    public int height;
    public int status;
    public int encrypt;

    public TranscodeInfo(int serviceId, int bookId, String videoId, boolean isAudio, int format, long size,
                         int definition, long duration, int width, int height, int status, int encrypt) {
        this.serviceId = serviceId;
        this.bookId = bookId;
        this.videoId = videoId;
        this.isAudio = isAudio;
        this.format = format;
        this.size = size;
        this.definition = definition;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.status = status;
        this.encrypt = encrypt;
    }
}
