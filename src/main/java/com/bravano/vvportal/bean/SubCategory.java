/*
 * Holds one sub-category as public fields copied one to one from the constructor, with the same
 * identifying and counting fields as ChannelWidget plus parentId.
 */
package com.bravano.vvportal.bean;

/**
 * 子分类: a sub-category of a ChannelWidget category.
 */
public class SubCategory {
    public int id;
    public int pageId;
    public String appIdentifier;
    public int companyId;
    public String companyIdentifier;
    /**
     * A plain number: nothing in this class resolves it or checks it against the ChannelWidget
     * whose subCategories list holds this entry.
     */
    public int parentId;
    public String name;
    public int bookCount;
    public int order;
    public int openBookCount;
    public int channelId;

    public SubCategory(int id, int pageId, String appIdentifier, int companyId, String companyIdentifier,
                       int parentId, String name, int bookCount, int order, int openBookCount, int channelId) {
        this.id = id;
        this.pageId = pageId;
        this.appIdentifier = appIdentifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.parentId = parentId;
        this.name = name;
        this.bookCount = bookCount;
        this.order = order;
        this.openBookCount = openBookCount;
        this.channelId = channelId;
    }
}
