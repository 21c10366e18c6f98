/*
 * Carries a channel's settings and content as public fields that the constructor fills one
 * argument each, in field order. The content lists (seriesList, channelWidgets, groups,
 * components) are kept as the very list objects the caller passes, so a later change to a caller's
 * list shows in the channel too. Only covers gets a default: a null argument becomes a new empty
 * ArrayList, so covers is not null right after construction. cacheKeys has no constructor argument
 * and starts as null.
 */
package com.bravano.vvportal.bean;

import com.bravano.vvportal.microlib.model.Component;
import com.bravano.vvportal.microlib.model.ComponentGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道: one section of a portal or micro-library page, with its layout settings, series,
 * categories, groups, components and covers.
 */
public class Channel {
    public int channelId;
    public int companyId;
    public String companyIdentifier;
    public String appIdentifier;
    /**
     * Layout type; 99 is the search channel, which the micro-library cache turns into 9901 / 9902.
     */
    public int type;
    public String name;
    public int showType;
    public int showInClient;
    public int order;
    public String seriesId;
    public String identifier;
    public int pageLineCount;
    //顶部分隔(dp): phone, pad portrait, pad landscape
    public int marginTopPhone;
    public int marginTopPadPortrait;
    public int marginTopPadLandscape;
    //内部分隔(dp)
    public int sizePhone;
    public int sizePadPortrait;
    public int sizePadLandscape;
    public String secondTitle;
    public int viewCount;
    public int viewCountStatus;
    public int style;
    /**
     * Each BookFilterRequest here carries a cacheKey that its constructor builds from its id and
     * updateTime, so id 12 with updateTime 500 gives 12_500.
     */
    public List<BookFilterRequest> seriesList;
    public List<ChannelWidget> channelWidgets;
    public int inPage;
    public int topSplit;
    public int modelPc;
    public int modelPhone;
    public int colorPhone;
    public String logoPhone;
    public List<ComponentGroup> groups;
    public List<Component> components;
    public int appId;
    public int location;
    public List<String> covers;
    /**
     * Never set by the constructor, so it is null on each new channel until other code assigns it;
     * unlike covers, readers have to allow for null.
     */
    public List<String> cacheKeys;

    /**
     * Arguments are positional and many neighbours share a type, such as the seven ints from
     * pageLineCount through sizePadLandscape or the five from inPage through colorPhone; swapping
     * two of them compiles and silently puts layout values in the wrong fields, so keep call sites
     * in this exact order.
     */
    public Channel(int channelId, int companyId, String companyIdentifier, String appIdentifier, int type,
                   String name, int showType, int showInClient, int order, String seriesId, String identifier,
                   int pageLineCount, int marginTopPhone, int marginTopPadPortrait, int marginTopPadLandscape,
                   int sizePhone, int sizePadPortrait, int sizePadLandscape, String secondTitle, int viewCount,
                   int viewCountStatus, int style, List<BookFilterRequest> seriesList,
                   List<ChannelWidget> channelWidgets, int inPage, int topSplit, int modelPc, int modelPhone,
                   int colorPhone, String logoPhone, List<ComponentGroup> groups, List<Component> components,
                   int appId, int location, List<String> covers) {
        this.channelId = channelId;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.appIdentifier = appIdentifier;
        this.type = type;
        this.name = name;
        this.showType = showType;
        this.showInClient = showInClient;
        this.order = order;
        this.seriesId = seriesId;
        this.identifier = identifier;
        this.pageLineCount = pageLineCount;
        this.marginTopPhone = marginTopPhone;
        this.marginTopPadPortrait = marginTopPadPortrait;
        this.marginTopPadLandscape = marginTopPadLandscape;
        this.sizePhone = sizePhone;
        this.sizePadPortrait = sizePadPortrait;
        this.sizePadLandscape = sizePadLandscape;
        this.secondTitle = secondTitle;
        this.viewCount = viewCount;
        this.viewCountStatus = viewCountStatus;
        this.style = style;
        this.seriesList = seriesList;
        this.channelWidgets = channelWidgets;
        this.inPage = inPage;
        this.topSplit = topSplit;
        this.modelPc = modelPc;
        this.modelPhone = modelPhone;
        this.colorPhone = colorPhone;
        this.logoPhone = logoPhone;
        this.groups = groups;
        this.components = components;
        this.appId = appId;
        this.location = location;
        // Channels parsed from the server come without covers
        this.covers = covers == null ? new ArrayList<>() : covers;
    }
}
