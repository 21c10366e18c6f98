package com.bravano.vvportal.net.http;

/** One file of a multipart request: the name sent as filename and its bytes. */
public class FilePart {
    public final String fileName;
    /**
     * Holds the caller's array itself. Changing that array later changes what is sent.
     */
    public final byte[] data;

    public FilePart(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }
}
