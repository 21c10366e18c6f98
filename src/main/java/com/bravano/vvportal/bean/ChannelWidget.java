/*
 * Holds one channel category as public fields copied one to one from the constructor arguments,
 * with no defaults or checks, so a null argument stays null.
 */
package com.bravano.vvportal.bean;

import java.util.ArrayList;

/**
 * 分类: a category entry of a channel, with its sub-categories.
 */
public class ChannelWidget {
    public int id;
    public int pageId;
    public String appIdentifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public int bookCount;
    /**
     * The caller's list itself, not a copy; each SubCategory in it carries its own parentId and
     * channelId, which nothing here compares with this widget's id and channelId.
     */
    public ArrayList<SubCategory> subCategories;
    public int order;
    public int openBookCount;
    public String cover;
    public int channelId;

    public ChannelWidget(int id, int pageId, String appIdentifier, int companyId, String companyIdentifier,
                         String name, int bookCount, ArrayList<SubCategory> subCategories, int order,
                         int openBookCount, String cover, int channelId) {
        this.id = id;
        this.pageId = pageId;
        this.appIdentifier = appIdentifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.bookCount = bookCount;
        this.subCategories = subCategories;
        this.order = order;
        this.openBookCount = openBookCount;
        this.cover = cover;
        this.channelId = channelId;
    }
}
