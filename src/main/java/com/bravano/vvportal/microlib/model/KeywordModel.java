/*
 * Holds one keyword as plain public fields that correspond to the micro_lib_keyword columns. The
 * constructor copies each argument unchanged.
 */
package com.bravano.vvportal.microlib.model;

/**
 * 搜索关键词: member_id -1 marks the library's hot words, other members their search history.
 */
public class KeywordModel {
    public int keywordId;
    public String word;
    public int searchCount;
    /**
     * A long matching the upd_time INTEGER column.
     */
    public long updTime;
    public int libraryId;
    public int companyId;
    public int memberId;
    /**
     * Kept as the table's integer; nothing here orders by it.
     */
    public int hotIndex;

    public KeywordModel(int keywordId, String word, int searchCount, long updTime, int libraryId,
                        int companyId, int memberId, int hotIndex) {
        this.keywordId = keywordId;
        this.word = word;
        this.searchCount = searchCount;
        this.updTime = updTime;
        this.libraryId = libraryId;
        this.companyId = companyId;
        this.memberId = memberId;
        this.hotIndex = hotIndex;
    }
}
