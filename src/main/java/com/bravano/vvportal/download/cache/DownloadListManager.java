/*
 * Keeps the in-memory lists of books being downloaded and books waiting to download, shared
 * process-wide through a lazily created singleton. Every read and write of either list holds the
 * DownloadLock instance, the same lock ViewerTaskQueue uses, and since Java monitors are reentrant
 * these methods can call each other while holding it. persistPending moves waiting entries into
 * the downloading list and the store, while removeAllDownloading copies downloading entries into
 * the waiting list. The tail of the downloading list is the entry getLastDownloading and
 * isLastDownloading report, and the forceManual flag decides whether an entry is appended there or
 * put at the head.
 */
package com.bravano.vvportal.download.cache;

import com.bravano.vvportal.dao.database.manager.SessionContext;
import com.bravano.vvportal.download.DownloadLock;
import com.bravano.vvportal.download.DownloadStore;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.bean.BookFilterRequest;
import com.bravano.vvportal.model.SyncRequest;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadInfo;

import java.util.ArrayList;

/**
 * 下载中和待下载列表管理类
 * 该类通过DownloadLock保证线程安全
 */
public class DownloadListManager {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully constructed
     * object published by another thread.
     */
    private static volatile DownloadListManager instance;

    // 正在下载的list
    private ArrayList<DownloadInfo> downloadingList = new ArrayList<>();
    // 等待下载的list
    private ArrayList<DownloadInfo> pendingList = new ArrayList<>();

    private DownloadListManager() {
    }

    /**
     * Double-checked locking: the outer check skips the class lock once the instance exists, and
     * the inner one stops two threads that both saw null from each building an instance.
     */
    public static DownloadListManager getInstance() {
        if (instance == null) {
            synchronized (DownloadListManager.class) {
                if (instance == null) {
                    instance = new DownloadListManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据bookId查询DownloadInfo
     */
    public DownloadInfo findDownloading(int bookId) {
        // Linear scan that returns the first entry with the bookId, or null when none matches or
        // the list is empty.
        synchronized (DownloadLock.getInstance()) {
            int size = downloadingList.size();
            for (int i = 0; i < size; i++) {
                if (downloadingList.get(i).bookId == bookId) {
                    return downloadingList.get(i);
                }
            }
            return null;
        }
    }

    public DownloadInfo findPending(int bookId) {
        synchronized (DownloadLock.getInstance()) {
            int size = pendingList.size();
            for (int i = 0; i < size; i++) {
                if (pendingList.get(i).bookId == bookId) {
                    return pendingList.get(i);
                }
            }
            return null;
        }
    }

    /**
     * 将等待列表合并进下载列表并写入数据库
     */
    public void persistPending(SessionContext sessionContext) {
        // Does nothing when pendingList is empty; otherwise it reconciles flags, stores and
        // enqueues each pending entry, then empties pendingList, all under one hold of the lock so
        // no other thread sees a half-merged state.
        synchronized (DownloadLock.getInstance()) {
            int pendingSize = pendingList.size();
            if (pendingSize > 0) {
                int size = downloadingList.size();
                // True if at least one downloading entry has forceManual set, used below to strip
                // the flag from pending entries.
                boolean anyForce = false;
                for (int i = 0; i < size; i++) {
                    DownloadInfo info = downloadingList.get(i);
                    if (info.forceManual) {
                        anyForce = true;
                        break;
                    }
                }

                // With downloading [A(force), B] and pending [A, C(force)], the i == 0 pass clears
                // C's flag and copies A's true flag into pending A, and pending A stays offline if
                // either copy was offline.
                for (int i = 0; i < size; i++) {
                    DownloadInfo item = downloadingList.get(i);
                    for (int j = 0; j < pendingSize; j++) {
                        DownloadInfo itemOld = pendingList.get(j);
                        // If any downloading entry is forced, pending entries lose their force
                        // flag, once, on the first pass. A pending entry that matches a downloading
                        // entry still copies that entry's flag, and offline is ORed so it is never
                        // lost.
                        if (anyForce && i == 0) {
                            itemOld.forceManual = false;
                        }
                        if (item.bookId == itemOld.bookId) {
                            itemOld.isOffline = item.isOffline | itemOld.isOffline;
                            itemOld.forceManual = item.forceManual;
                        }
                    }
                }

                // Each entry is handled in its own try, so an exception from the store for one
                // book is logged and the remaining entries are still saved and queued.
                for (int i = 0; i < pendingSize; i++) {
                    DownloadInfo info = pendingList.get(i);
                    try {
                        DownloadStore.saveDownloadInfo(sessionContext, info);
                        // A forced entry is appended at the tail and any other entry is put at the
                        // head of the downloading list.
                        addDownloading(info, info.forceManual);
                        DownloadStore.updatePdfStatus(sessionContext, info.pdfStatus, info.bookId, info.memberId);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
                // Clearing only after the loop means entries that threw are also dropped from
                // pendingList rather than kept for another attempt.
                clearPending();
            }
        }
    }

    /**
     * 选中一个downloading
     */
    public void selectDownloading(DownloadInfo info) {
        // Makes the matching book the only forced entry: with bookIds [3, 7, 9] and info.bookId 7
        // the flags become false, true, false. Matching is by bookId, so info itself need not be
        // in the list.
        synchronized (DownloadLock.getInstance()) {
            for (DownloadInfo downloadInfo : downloadingList) {
                downloadInfo.forceManual = downloadInfo.bookId == info.bookId;
            }
        }
    }

    /**
     * When add is true the entry is appended at the tail; when false it is inserted at index 0. An
     * entry equal to info by DownloadInfo.equals is removed first, so the entry is moved rather
     * than listed twice.
     */
    public void addDownloading(DownloadInfo info, boolean add) {
        synchronized (DownloadLock.getInstance()) {
            if (downloadingList.contains(info)) {
                downloadingList.remove(info);
            }
            if (add) {
                downloadingList.add(info);
            } else {
                downloadingList.add(0, info);
            }
        }
    }

    public boolean hasDownloadingIn(BookFilterRequest request) {
        synchronized (DownloadLock.getInstance()) {
            boolean found;
            // An empty bookIdList gives false without scanning; otherwise each downloading bookId
            // is turned into its decimal string to compare against the request's list entries.
            if (!request.bookIdList.isEmpty()) {
                found = false;
                for (DownloadInfo info : downloadingList) {
                    if (request.bookIdList.contains(String.valueOf(info.bookId))) {
                        found = true;
                        break;
                    }
                }
            } else {
                found = false;
            }
            return found;
        }
    }

    public boolean hasDownloadingFor(SyncRequest syncRequest) {
        boolean found = false;
        synchronized (DownloadLock.getInstance()) {
            for (DownloadInfo info : downloadingList) {
                // Type 1 compares against the target's id; any other type casts target to
                // BookFilterRequest, so for those types the target must be one or the cast throws
                // ClassCastException.
                if (syncRequest.type == 1) {
                    if (info.bookId == syncRequest.target.id) {
                        found = true;
                        break;
                    }
                } else {
                    BookFilterRequest filterRequest = (BookFilterRequest) syncRequest.target;
                    if (filterRequest.bookIdList.contains(String.valueOf(info.bookId))) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    public DownloadInfo getLastDownloading() {
        synchronized (DownloadLock.getInstance()) {
            DownloadInfo info = null;
            // index is -1 for an empty list, which yields null instead of an
            // IndexOutOfBoundsException.
            int index = downloadingList.size() - 1;
            if (index >= 0) {
                info = downloadingList.get(index);
            }
            return info;
        }
    }

    /**
     * Removes and returns only the first entry with the bookId; null means nothing matched and the
     * list is unchanged.
     */
    public DownloadInfo removeDownloading(int bookId) {
        synchronized (DownloadLock.getInstance()) {
            int size = downloadingList.size();
            for (int i = 0; i < size; i++) {
                if (downloadingList.get(i).bookId == bookId) {
                    return downloadingList.remove(i);
                }
            }
            return null;
        }
    }

    /**
     * Each downloading entry is passed to DownloadStore.updateRecord and then added to
     * pendingList; downloadingList itself is not changed here, and emptying it is done by
     * clearDownloading.
     */
    public void removeAllDownloading(SessionContext sessionContext) {
        synchronized (DownloadLock.getInstance()) {
            for (DownloadInfo info : downloadingList) {
                DownloadStore.updateRecord(sessionContext, info.bookId, info.memberId);
                addPending(info);
            }
        }
    }

    /**
     * Acts only when info is forced: entries with the same bookId take info's state through
     * copyFrom and all others lose their force flag. An unforced info changes nothing.
     */
    public void updateSelection(DownloadInfo info) {
        synchronized (DownloadLock.getInstance()) {
            if (info.forceManual) {
                for (DownloadInfo downloadingInfo : downloadingList) {
                    if (downloadingInfo.bookId == info.bookId) {
                        downloadingInfo.copyFrom(info);
                    } else {
                        downloadingInfo.forceManual = false;
                    }
                }
            }
        }
    }

    public void clearPending() {
        synchronized (DownloadLock.getInstance()) {
            pendingList.clear();
        }
    }

    /**
     * Calls DownloadStore.updateRecord for each downloading entry without touching either list.
     */
    public void deleteDownloadRecords(SessionContext sessionContext) {
        synchronized (DownloadLock.getInstance()) {
            for (DownloadInfo item : downloadingList) {
                DownloadStore.updateRecord(sessionContext, item.bookId, item.memberId);
            }
        }
    }

    /**
     * 判断该图书是否正在下载
     */
    public boolean isDownloading(int bookId) {
        synchronized (DownloadLock.getInstance()) {
            boolean found = false;
            for (DownloadInfo info : downloadingList) {
                if (info.bookId == bookId) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }

    /**
     * Unlike isDownloading, which matches by bookId, this relies on DownloadInfo.equals.
     */
    public boolean containsDownloading(DownloadInfo info) {
        synchronized (DownloadLock.getInstance()) {
            return downloadingList.contains(info);
        }
    }

    /**
     * Removing an equal entry before appending keeps pendingList free of duplicates and moves a
     * re-added entry to the tail.
     */
    public void addPending(DownloadInfo info) {
        synchronized (DownloadLock.getInstance()) {
            if (pendingList.contains(info)) {
                pendingList.remove(info);
            }
            pendingList.add(info);
        }
    }

    public void clearDownloading() {
        synchronized (DownloadLock.getInstance()) {
            downloadingList.clear();
        }
    }

    /**
     * Removes only the first pending entry with that bookId; the break also stops the loop from
     * indexing past the list, whose size shrank after the removal.
     */
    public void removePending(int bookId) {
        synchronized (DownloadLock.getInstance()) {
            int size = pendingList.size();
            for (int i = 0; i < size; i++) {
                if (pendingList.get(i).bookId == bookId) {
                    pendingList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Compares the tail's bookId with info's, so a different DownloadInfo object for the same book
     * also counts; an empty list gives false.
     */
    public boolean isLastDownloading(DownloadInfo info) {
        synchronized (DownloadLock.getInstance()) {
            boolean isLast = false;
            int index = downloadingList.size() - 1;
            if (index >= 0) {
                isLast = downloadingList.get(index).bookId == info.bookId;
            }
            return isLast;
        }
    }
}
