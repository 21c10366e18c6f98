package com.bravano.vvportal.bean;

/**
 * 消息: a message sent to a member or to the app (table message), with the book or series it
 * carries and the period of that item the message gives.
 */
public class Message {
    public int id;
    public String content;
    public String title;
    public long time;
    /** 1 book, 2 series, 3 service, others plain text. */
    public int accessoryType;
    public String accessoryContent;
    /** The code that signs the attached item over to the member (empty when there is none). */
    public String code;
    /**
     * The type is SaleItem so one field can hold either a book or a series (BookFilterRequest).
     * Check accessoryType before casting.
     */
    public SaleItem item;
    public int readStatus;
    /** Whose messages these are (member_type of the message table). */
    public int receiverIdentify;
    public int pageNo;
    /**
     * This can be a different period from those listed on item: it is the one this message gives.
     */
    public PeriodItem period;

    public Message(int id, String content, String title, long time, int accessoryType, String accessoryContent,
                   String code, SaleItem item, int readStatus, int receiverIdentify, int pageNo, PeriodItem period) {
        this.id = id;
        this.content = content;
        this.title = title;
        this.time = time;
        this.accessoryType = accessoryType;
        this.accessoryContent = accessoryContent;
        this.code = code;
        this.item = item;
        this.readStatus = readStatus;
        this.receiverIdentify = receiverIdentify;
        this.pageNo = pageNo;
        this.period = period;
    }
}
