package com.bravano.vvportal.bean;

import java.io.Serializable;

/**
 * A sale period of a series as offered to the buyer: a fixed window (startTime to endTime, epoch
 * seconds) or a number of days from the purchase (limitDays).
 */
public class SeriesItem implements Serializable {
    /**
     * All three fields default to 0, which BookStatusUtils.isUnlimited reads as sold for good.
     */
    public long startTime;
    public long endTime;
    public int limitDays;
}
