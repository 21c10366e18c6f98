/*
 * Plain data holder for one media entry of a book, with a static check of whether it refers to a
 * given MediaSource.
 */
package com.bravano.vvportal.download.model;

import com.bravano.vvportal.multimedia.model.MediaSource;
import com.bravano.vvportal.multimedia.video.entity.VideoSource;

public class MediaItem {
    public int sourceId;
    public int position;
    public int bookId;
    public VideoSource videoSource;
    public boolean playing;

    public MediaItem(int sourceId, int position, int bookId, VideoSource videoSource, boolean playing) {
        this.sourceId = sourceId;
        this.position = position;
        this.bookId = bookId;
        this.videoSource = videoSource;
        this.playing = playing;
    }

    /**
     * 判断该MediaItem是否对应给定媒体源
     */
    public static boolean matchesSource(MediaItem item, MediaSource mediaSource) {
        // True only when the item's source id and book id are both not -1, mediaSource is non-null
        // and the ids match; item itself must be non-null.
        return item.sourceId != -1
                && mediaSource != null && item.sourceId == mediaSource.id
                && item.bookId != -1;
    }
}
