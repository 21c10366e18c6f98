package com.bravano.vvportal.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** A series' detail page: the series, its web items and the parse status. */
public class SeriesInfo implements Serializable {
    public BookFilterRequest series;
    public int count;
    public ArrayList<WebItem> webs;
    /** The server status; 1 is success. */
    public int result;
    /** What the account paid for the series (see PaidInfoDao), null when nothing. */
    public BuyRecord paidInfo;

    /**
     * paidInfo is not an argument and stays null until set; webs is stored as passed.
     */
    public SeriesInfo(BookFilterRequest series, int count, ArrayList<WebItem> webs, int result) {
        this.series = series;
        this.count = count;
        this.webs = webs;
        this.result = result;
    }
}
