/*
 * Holds one group with its items as plain public fields. The fields follow the micro_lib_group
 * columns that DbConnection creates, in the same order. The items list and cacheKey have no column
 * in that table. The constructor copies each argument unchanged and then derives cacheKey from
 * groupIdentify.
 */
package com.bravano.vvportal.microlib.model;

import java.util.List;

/**
 * 微库的组: a group of items shown in a channel
 */
public class ComponentGroup {
    /**
     * From groupId to channelCoverUrl, the fields are in the order of the micro_lib_group columns.
     */
    public int groupId;
    public String groupIdentify;
    public int libraryId;
    public String groupName;
    public String groupDesc;
    /**
     * Stored as the table's INTEGER values; no flag meaning is applied here.
     */
    public int groupOnline;
    public int groupDeleted;
    public long createTime;
    public long updateTime;
    public int filterType;
    public String groupParam;
    /**
     * Correspond to group_cover_url, group_cover_pad_x_url and group_cover_pad_y_url.
     */
    public String coverUrl;
    public String coverPadXUrl;
    public String coverPadYUrl;
    public int companyId;
    public int channelId;
    public int groupOrder;
    public String channelCoverUrl;
    /**
     * intr1 and intr2 come last, just before the channel cover column in the table order.
     */
    public String intr1;
    public String intr2;
    /**
     * Kept as the list passed in, which may be null; it is not copied.
     */
    public List<LibraryItem> items;
    /** The key a channel lists its groups under (Channel.cacheKeys): the group's identifier. */
    public String cacheKey;

    public ComponentGroup(int groupId, String groupIdentify, int libraryId, String groupName, String groupDesc,
                          int groupOnline, int groupDeleted, long createTime, long updateTime, int filterType,
                          String groupParam, String coverUrl, String coverPadXUrl, String coverPadYUrl,
                          int companyId, int channelId, int groupOrder, String channelCoverUrl,
                          String intr1, String intr2, List<LibraryItem> items) {
        this.groupId = groupId;
        this.groupIdentify = groupIdentify;
        this.libraryId = libraryId;
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        this.groupOnline = groupOnline;
        this.groupDeleted = groupDeleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.filterType = filterType;
        this.groupParam = groupParam;
        this.coverUrl = coverUrl;
        this.coverPadXUrl = coverPadXUrl;
        this.coverPadYUrl = coverPadYUrl;
        this.companyId = companyId;
        this.channelId = channelId;
        this.groupOrder = groupOrder;
        this.channelCoverUrl = channelCoverUrl;
        this.intr1 = intr1;
        this.intr2 = intr2;
        this.items = items;
        // The key starts equal to groupIdentify, so a null identifier gives a null key. The field
        // stays public and can be changed afterwards without changing groupIdentify.
        this.cacheKey = groupIdentify;
    }
}
