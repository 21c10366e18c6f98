package com.bravano.vvportal.microlib.model;

import android.text.SpannableStringBuilder;

import com.bravano.vvportal.util.CollectionUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 微库条目
 * Filled by constructor position (ApiParser, microlib.dao.ItemDao): coverUrl holds the item's name
 * (item_name) and name its description, so titleSpan and summarySpan highlight those.
 */
public class LibraryItem implements Serializable {
    /**
     * Items are keyed in the favorites table by this id together with libraryId, so two items in
     * different libraries may share an itemId.
     */
    public int itemId;
    public String itemIdentifier;//标识

    public int type;

    public String coverUrl;
    public String name;
    public int libraryId;
    public int companyId;
    public int version;
    public int status;//当前状态
    public long createTime;//创建时间
    public long updateTime;//更新时间
    public int viewCount;//pv 访问量 观看量
    public int orderIndex;//编排序号 order
    public int channelId;//频道ID
    public int groupId;//组ID
    public int pageIndex;
    /**
     * May be null or empty; findTypeTwoPage treats both as "no pages".
     */
    public List<Page> pages;//翻页

    /**
     * Not set by the constructor, so it stays null until filled in later; the same holds for
     * summarySpan. Neither is serialized, as spans are not serializable.
     */
    public transient SpannableStringBuilder titleSpan;
    public transient SpannableStringBuilder summarySpan;
    /** The custom fields and the favourite flag (1) of the item's detail page. */
    public List<ItemField> fields;
    public int favorite;

    public LibraryItem(int itemId, String itemIdentifier, int type, String coverUrl, String name, int libraryId, int companyId, int version, int status, long createTime, long updateTime, int viewCount, int orderIndex, int channelId, int groupId, int pageIndex, List<Page> pages) {
        this.pages = pages;
        this.pageIndex = pageIndex;
        this.itemId = itemId;
        this.itemIdentifier = itemIdentifier;
        this.type = type;
        this.coverUrl = coverUrl;
        this.name = name;
        this.libraryId = libraryId;
        this.companyId = companyId;
        this.version = version;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.viewCount = viewCount;
        this.orderIndex = orderIndex;
        this.channelId = channelId;
        this.groupId = groupId;
    }

    /**
     * Returns the first page in list order whose type is 2, or null when there is none or pages is
     * null or empty.
     */
    public Page findTypeTwoPage() {
        if (CollectionUtil.isNotEmpty(pages)) {
            for (Page p : pages) {
                if (p.type == 2) {
                    return p;
                }
            }
        }
        return null;
    }
}
