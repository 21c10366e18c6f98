package com.bravano.vvportal.multimedia.model;

/**
 * The media source (the playlist) of a book.
 */
public class MediaSource {
    public int id;
}
