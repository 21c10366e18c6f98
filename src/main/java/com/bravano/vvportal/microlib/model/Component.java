/*
 * Holds the values of one component as plain public fields. Their names and order follow the
 * columns of the component table that DbConnection creates. The constructor copies each argument
 * into the field of the same name and makes no checks, so null strings stay null.
 */
package com.bravano.vvportal.microlib.model;

/**
 * 微件: a component shown in a channel (e.g. a search box)
 */
public class Component {
    /**
     * Field order matches the component table's columns, from component_id to channel_cover_url.
     * Keep the two aligned when adding a value.
     */
    public int componentId;
    public String identify;
    public String name;
    public String comment;
    public String placeHolder;
    public int type;
    public int searchType;
    public String searchScope;
    public String searchConfig;
    /**
     * These are longs here, while the table stores them in INTEGER columns.
     */
    public long createTime;
    public long updateTime;
    public int libraryId;
    public int companyId;
    public int channelId;
    public int groupId;
    public int groupOrder;
    public String channelCoverUrl;

    /**
     * Arguments come in the same order as the fields and the table's columns.
     */
    public Component(int componentId, String identify, String name, String comment, String placeHolder,
                     int type, int searchType, String searchScope, String searchConfig, long createTime,
                     long updateTime, int libraryId, int companyId, int channelId, int groupId,
                     int groupOrder, String channelCoverUrl) {
        this.componentId = componentId;
        this.identify = identify;
        this.name = name;
        this.comment = comment;
        this.placeHolder = placeHolder;
        this.type = type;
        this.searchType = searchType;
        this.searchScope = searchScope;
        this.searchConfig = searchConfig;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.libraryId = libraryId;
        this.companyId = companyId;
        this.channelId = channelId;
        this.groupId = groupId;
        this.groupOrder = groupOrder;
        this.channelCoverUrl = channelCoverUrl;
    }
}
