/*
 * Holds one series web item as public fields that the constructor copies one to one in field
 * order, with no defaults, checks or derived values. It implements Serializable and every field is
 * a primitive or a String, so it serializes along with the SeriesInfo and BookFilterRequest lists
 * that hold it.
 */
package com.bravano.vvportal.bean;

import java.io.Serializable;

/** A web, news or service item of a series (table web); dates are epoch milliseconds. */
public class WebItem implements Serializable {
    public int id;
    public int seriesId;
    public String title;
    public String description;
    public int order;
    public int serviceType;
    public int serviceId;
    public int newsType;
    public int displayType;
    public int openButton;
    public String url;
    public String newsCover;
    public boolean hasRead;
    public String source;
    public int likesCnt;
    public long startDate;
    /**
     * Set from its own argument, not derived from startDate, so the text and the timestamp can
     * disagree; the same holds for endText and endDate.
     */
    public String startText;
    public long endDate;
    public String endText;
    public int titleShowInClient;
    /**
     * likes, comment and share are ints apart from likesCnt, commentCnt and shareCnt, each filled
     * from its own argument, so nothing here keeps a pair in step.
     */
    public int likes;
    public int comment;
    public int share;
    public int coverStyle;
    public int commentCnt;
    public int shareCnt;
    public String dailyCover;
    public long createTime;

    /**
     * titleShowInClient through shareCnt are seven ints in a row, so a swapped argument compiles
     * and silently lands in the wrong field.
     */
    public WebItem(int id, int seriesId, String title, String description, int order, int serviceType, int serviceId,
                   int newsType, int displayType, int openButton, String url, String newsCover, boolean hasRead,
                   String source, int likesCnt, long startDate, String startText, long endDate, String endText,
                   int titleShowInClient, int likes, int comment, int share, int coverStyle, int commentCnt,
                   int shareCnt, String dailyCover, long createTime) {
        this.id = id;
        this.seriesId = seriesId;
        this.title = title;
        this.description = description;
        this.order = order;
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.newsType = newsType;
        this.displayType = displayType;
        this.openButton = openButton;
        this.url = url;
        this.newsCover = newsCover;
        this.hasRead = hasRead;
        this.source = source;
        this.likesCnt = likesCnt;
        this.startDate = startDate;
        this.startText = startText;
        this.endDate = endDate;
        this.endText = endText;
        this.titleShowInClient = titleShowInClient;
        this.likes = likes;
        this.comment = comment;
        this.share = share;
        this.coverStyle = coverStyle;
        this.commentCnt = commentCnt;
        this.shareCnt = shareCnt;
        this.dailyCover = dailyCover;
        this.createTime = createTime;
    }
}
