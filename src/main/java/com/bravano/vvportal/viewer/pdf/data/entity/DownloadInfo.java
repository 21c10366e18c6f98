package com.bravano.vvportal.viewer.pdf.data.entity;

/**
 * The download state of a book for a member (a download_info row plus the book's type, category,
 * cover and update date). Two entries are equal when they are for the same book and member.
 */
public class DownloadInfo {
    public int bookId;
    public int bookType;
    public int memberId;
    public int mediaProgress;
    public int pdfProgress;
    public int mediaStatus;
    public int pdfStatus;
    public boolean isOffline;
    /** Chosen by the user: the entry to download first. */
    public boolean forceManual;
    public String category;
    public String cover;
    public int updateDate;

    public DownloadInfo(int bookId, int bookType, int memberId, int mediaProgress, int pdfProgress, int mediaStatus,
                        int pdfStatus, boolean isOffline, boolean forceManual, String category, String cover, int updateDate) {
        this.bookId = bookId;
        this.bookType = bookType;
        this.memberId = memberId;
        this.mediaProgress = mediaProgress;
        this.pdfProgress = pdfProgress;
        this.mediaStatus = mediaStatus;
        this.pdfStatus = pdfStatus;
        this.isOffline = isOffline;
        this.forceManual = forceManual;
        this.category = category;
        this.cover = cover;
        this.updateDate = updateDate;
    }

    /**
     * This also copies bookId and memberId, so an entry held in a hash set or map must only copy
     * from an equal entry.
     */
    public void copyFrom(DownloadInfo o) {
        bookId = o.bookId;
        bookType = o.bookType;
        memberId = o.memberId;
        mediaProgress = o.mediaProgress;
        pdfProgress = o.pdfProgress;
        mediaStatus = o.mediaStatus;
        pdfStatus = o.pdfStatus;
        isOffline = o.isOffline;
        forceManual = o.forceManual;
        category = o.category;
        cover = o.cover;
        updateDate = o.updateDate;
    }

    @Override
    public boolean equals(Object o) {
        // Only the book and the member count. Progress, status and the other fields are ignored.
        return o instanceof DownloadInfo && ((DownloadInfo) o).bookId == bookId && ((DownloadInfo) o).memberId == memberId;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. For example, book 2 and member 5 give 67.
        return 31 * bookId + memberId;
    }
}
