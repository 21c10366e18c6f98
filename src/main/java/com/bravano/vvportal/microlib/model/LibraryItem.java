package com.bravano.vvportal.microlib.model;

import android.text.SpannableStringBuilder;

import com.bravano.vvportal.util.CollectionUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * 微库条目
 */
public class LibraryItem implements Serializable {
    /**
     * Items are keyed in the favorites table by this id together with libraryId, so two items in
     * different libraries may share an itemId.
     */
    public int itemId;
    public String itemIdentifier;//标识

    public int number;

    public String title;
    public String description;
    public int libraryId;
    public int subId;
    public int online;
    public int deleted;//当前状态
    public long createTime;//创建时间
    public long updateTime;//更新时间
    public int companyId;
    public int groupId;
    public int relType;
    public int relOrder;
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

    public LibraryItem(int itemId, String itemIdentifier, int number, String title, String description, int libraryId, int subId, int online, int deleted, long createTime, long updateTime, int companyId, int groupId, int relType, int relOrder, int pageIndex, List<Page> pages) {
        this.pages = pages;
        this.pageIndex = pageIndex;
        this.itemId = itemId;
        this.itemIdentifier = itemIdentifier;
        this.number = number;
        this.title = title;
        this.description = description;
        this.libraryId = libraryId;
        this.subId = subId;
        this.online = online;
        this.deleted = deleted;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.companyId = companyId;
        this.groupId = groupId;
        this.relType = relType;
        this.relOrder = relOrder;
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
