package com.bravano.vvportal.multimedia.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A lesson file (audio or video) of a media book, or an item of a column; table media_item.
 * Times are epoch seconds, durations milliseconds.
 */
public class MediaItem implements Serializable {
    public int fileId;
    public int bookId;
    /** 2 audio, 3 video. */
    public int type;
    public int order;
    public String title;
    public String url;
    public String subtitleUrl;
    public int hasSubtitle;
    public int duration;
    public long size;
    public int progress;
    public int audioMode;
    /** Playing state; 0 until the item is played. */
    public int status;
    /** Place in the book's playing order, from 1 (see prepareList). */
    public int position;
    public int width;
    public int height;
    public int providerId;
    /** The video id at a cloud provider. */
    public String videoId;
    /** Where the downloaded file and subtitle lie (null until downloaded). */
    public String localPath;
    public String localSubtitlePath;
    public String imageUrl;
    public long createTime;
    public int webId;
    public int webServiceId;
    public int webServiceType;
    public String webTitle;
    public String webUrl;
    public int year;
    public int month;

    public MediaItem(int fileId, int bookId, int type, int order, String title, String url, String subtitleUrl,
                     int hasSubtitle, int duration, long size, int progress, int audioMode, int status, int position,
                     int width, int height, int providerId, String videoId, String localPath,
                     String localSubtitlePath, String imageUrl, long createTime, int webId, int webServiceId,
                     int webServiceType, String webTitle, String webUrl, int year, int month) {
        this.fileId = fileId;
        this.bookId = bookId;
        this.type = type;
        this.order = order;
        this.title = title;
        this.url = url;
        this.subtitleUrl = subtitleUrl;
        this.hasSubtitle = hasSubtitle;
        this.duration = duration;
        this.size = size;
        this.progress = progress;
        this.audioMode = audioMode;
        this.status = status;
        this.position = position;
        this.width = width;
        this.height = height;
        this.providerId = providerId;
        this.videoId = videoId;
        this.localPath = localPath;
        this.localSubtitlePath = localSubtitlePath;
        this.imageUrl = imageUrl;
        this.createTime = createTime;
        this.webId = webId;
        this.webServiceId = webServiceId;
        this.webServiceType = webServiceType;
        this.webTitle = webTitle;
        this.webUrl = webUrl;
        this.year = year;
        this.month = month;
    }

    /**
     * A lesson whose provider (media_provider_id) is set lives at the cloud video service, which
     * serves it by video id with transcoded streams; otherwise (0, or -1 for columns) the lesson's
     * files are served by url.
     */
    public static boolean isCloudProvider(int providerId) {
        return providerId > 0;
    }

    /**
     * Puts a book's items in playing order, the same for every book type: by order, then by file
     * id, and numbers them from 1. A demo list carries no playing state.
     */
    public static void prepareList(List<MediaItem> items, int type, boolean isDemo) {
        // Sorts the list in place. Ties on order break by fileId, so the result does not depend on
        // the incoming order. For example, orders (2, 1, 1) with file ids (5, 9, 7) give file ids
        // 7, 9, 5 at positions 1, 2, 3.
        Collections.sort(items, (a, b) -> a.order != b.order ? Integer.compare(a.order, b.order)
                : Integer.compare(a.fileId, b.fileId));
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            // Positions are renumbered on every call, overwriting any stored position.
            item.position = i + 1;
            // Only a demo list loses status and progress; otherwise playing state survives the
            // sort.
            if (isDemo) {
                item.status = 0;
                item.progress = 0;
            }
        }
    }
}
