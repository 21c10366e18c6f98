package com.bravano.vvportal.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A series: a sale item grouping books; table series.
 */
public class BookFilterRequest extends SaleItem {
    /** The ids of the series' books that are stored locally. */
    public List<String> bookIdList = new ArrayList<>();
    /** The comma-separated ids of all the series' books. */
    public String bookIds;
    public String name;
    public String cover;
    public String thumb;
    public int sellStatus;
    public double currentPrice;
    public double originalPrice;
    public String url;
    public String channelCover;
    public ArrayList<Book> books;
    public int validPeriod;
    /** Position of each book id in the series, when known. */
    public Map<Integer, Integer> bookIndexMap;
    public int filterType;
    public int filterMode;
    public long updateTime;
    public String intro;
    public int pageId;
    public ArrayList<WebItem> webs;
    public String shortName;
    public int appId;
    /** Names this version of the series in the channel cache: it changes when the series is updated. */
    public String cacheKey;

    /**
     * This form leaves name, books and cacheKey null and itemType 0; only bookIdList starts
     * non-null, as an empty list.
     */
    public BookFilterRequest() {
    }

    public BookFilterRequest(int id, String identifier, int companyId, String companyIdentifier, String name, int type,
                             String cover, String thumb, int sellStatus, double currentPrice, double originalPrice,
                             String url, String channelCover, String bookIds, ArrayList<Book> books, int validPeriod,
                             Map<Integer, Integer> bookIndexMap, int filterType, int filterMode, long updateTime,
                             String intro, int pageId, ArrayList<WebItem> webs, ArrayList<PeriodItem> periods,
                             boolean purchased, String shortName, int appId) {
        // A series is always passed up as itemType 2, whatever the type argument holds.
        super(id, identifier, companyId, companyIdentifier, 2, type, periods, purchased);
        this.name = name;
        this.cover = cover;
        this.thumb = thumb;
        this.sellStatus = sellStatus;
        this.currentPrice = currentPrice;
        this.originalPrice = originalPrice;
        this.url = url;
        this.channelCover = channelCover;
        this.bookIds = bookIds;
        this.books = books;
        this.validPeriod = validPeriod;
        this.bookIndexMap = bookIndexMap;
        this.filterType = filterType;
        this.filterMode = filterMode;
        this.updateTime = updateTime;
        this.intro = intro;
        this.pageId = pageId;
        this.webs = webs;
        this.shortName = shortName;
        this.appId = appId;
        // The key is built from id and updateTime. For example, id 12 updated at 1700 gives
        // "12_1700", and any new updateTime gives a new key.
        this.cacheKey = id + "_" + updateTime;
    }
}
