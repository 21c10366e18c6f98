/*
 * Holds the page download queues for the viewer: a main queue, a media queue and a PDF queue, plus
 * saved copies of the latter two. pickNextPage peeks, without removing, the next page according to
 * the book type and reports which queue it came from. saveQueues snapshots the media and PDF
 * queues, and restoreQueues clears all three active queues before putting the snapshot back. Every
 * method holds the DownloadLock instance, shared with DownloadListManager, and the getters hand
 * out the live lists rather than copies.
 */
package com.bravano.vvportal.download.cache;

import android.util.Pair;

import com.bravano.vvportal.download.DownloadLock;
import com.bravano.vvportal.bookview.BookStatusUtils;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.data.entity.ViewerPage;

import java.util.ArrayList;

/**
 * Viewer下载任务队列管理类
 * 该类通过DownloadLock保证线程安全
 */
public class ViewerTaskQueue {

    /**
     * volatile so the unlocked null check in getInstance sees a fully constructed instance.
     */
    private static volatile ViewerTaskQueue instance;

    // 主队列
    private ArrayList<ViewerPage> mainQueue = new ArrayList<>();
    // 视频音频队列
    private ArrayList<ViewerPage> mediaQueue = new ArrayList<>();
    // pdf队列
    private ArrayList<ViewerPage> pdfQueue = new ArrayList<>();
    // saveQueues时保存的媒体队列内容
    private ArrayList<ViewerPage> savedMediaQueue = new ArrayList<>();
    // saveQueues时保存的pdf队列内容
    private ArrayList<ViewerPage> savedPdfQueue = new ArrayList<>();

    private ViewerTaskQueue() {
    }

    public static ViewerTaskQueue getInstance() {
        if (instance == null) {
            synchronized (ViewerTaskQueue.class) {
                if (instance == null) {
                    instance = new ViewerTaskQueue();
                }
            }
        }
        return instance;
    }

    /**
     * 根据图书类型和队列状态选取下一个需要下载的任务
     * return 0 主队列  1 媒体队列  2 pdf队列
     */
    public Pair<ViewerPage, Integer> pickNextPage(DownloadInfo info) {
        // Returns null only for a null info; otherwise a Pair whose second value is 0, 1 or 2 and
        // whose page may be null when the chosen queue is empty.
        synchronized (DownloadLock.getInstance()) {
            if (info == null) {
                return null;
            }

            ViewerPage page;
            int idx;
            if (BookStatusUtils.usesMediaQueue(info.bookType)) {
                // 主队列的page优先 然后是媒体和pdf
                page = peekMainHead();
                // A main-queue head of type -1, 11, 15 or 1 is taken before media and PDF pages; a
                // head of any other type waits until both of those queues are empty.
                if (page != null && (page.type == -1 || page.type == 11 || page.type == 15)) {
                    idx = 0;
                } else if (page != null && page.type == 1) {
                    idx = 0;
                } else {
                    if (!isMediaQueueEmpty()) {
                        // 取出媒体队列里的page
                        idx = 1;
                        page = peekMediaHead();
                    } else if (!isPdfQueueEmpty()) {
                        // 取出pdf队列里的page
                        idx = 2;
                        page = peekPdfHead();
                    } else {
                        // Both side queues are empty: the main head is returned with 0 even if its
                        // type did not qualify above, or null if the main queue is empty too.
                        idx = 0;
                    }
                }
            } else if (BookStatusUtils.usesMainQueueOnly(info.bookType)) {
                // Only the main queue is consulted; page is null when it is empty.
                page = peekMainHead();
                idx = 0;
            } else {
                // 默认先下载pdf
                page = peekMainHead();
                // Any PDF page is taken before the main head, and the main queue is used only once
                // the PDF queue is empty. The media queue is not looked at in this branch.
                if (!isPdfQueueEmpty()) {
                    // 取出pdf队列里的page
                    idx = 2;
                    page = peekPdfHead();
                } else {
                    idx = 0;
                }
            }
            return new Pair<>(page, idx);
        }
    }

    /**
     * 从主队列中移除page
     */
    public void removeFromMainQueue(ViewerPage page) {
        synchronized (DownloadLock.getInstance()) {
            mainQueue.remove(page);
        }
    }

    /**
     * Stores the caller's list itself, so changes the caller later makes through its own reference
     * alter the queue without taking the lock.
     */
    public void setMainQueue(ArrayList<ViewerPage> list) {
        synchronized (DownloadLock.getInstance()) {
            this.mainQueue = list;
        }
    }

    /**
     * Returns the live queue, not a copy; the lock covers only reading the reference.
     */
    public ArrayList<ViewerPage> getMainQueue() {
        synchronized (DownloadLock.getInstance()) {
            return mainQueue;
        }
    }

    public void setPdfQueue(ArrayList<ViewerPage> list) {
        synchronized (DownloadLock.getInstance()) {
            this.pdfQueue = list;
        }
    }

    public ArrayList<ViewerPage> getMediaQueue() {
        synchronized (DownloadLock.getInstance()) {
            return mediaQueue;
        }
    }

    public void addAllToMediaQueue(ArrayList<ViewerPage> list) {
        synchronized (DownloadLock.getInstance()) {
            mediaQueue.addAll(list);
        }
    }

    public ArrayList<ViewerPage> getPdfQueue() {
        synchronized (DownloadLock.getInstance()) {
            return pdfQueue;
        }
    }

    /**
     * 保存媒体队列和pdf队列中的剩余任务
     */
    public void saveQueues() {
        synchronized (DownloadLock.getInstance()) {
            // When both queues are empty the call does nothing, so an earlier snapshot is kept
            // rather than replaced by an empty one.
            if (!mediaQueue.isEmpty() || !pdfQueue.isEmpty()) {
                // 缓冲媒体队列和pdf队列
                clearSavedQueues();
                if (!mediaQueue.isEmpty()) {
                    savedMediaQueue.addAll(mediaQueue);
                }
                if (!pdfQueue.isEmpty()) {
                    savedPdfQueue.addAll(pdfQueue);
                }
            }
        }
    }

    /**
     * 从缓冲中恢复媒体队列和pdf队列
     */
    public void restoreQueues() {
        synchronized (DownloadLock.getInstance()) {
            // This also empties the main queue; only media and PDF pages come back, and the
            // snapshot is cleared after use so the same pages are not restored twice.
            clearActiveQueues();
            if (!savedMediaQueue.isEmpty()) {
                mediaQueue.addAll(savedMediaQueue);
                savedMediaQueue.clear();
            }

            if (!savedPdfQueue.isEmpty()) {
                pdfQueue.addAll(savedPdfQueue);
                savedPdfQueue.clear();
            }
        }
    }

    /**
     * Leaves the main queue untouched; resetMainQueue clears that as well.
     */
    public void clearAllQueues() {
        synchronized (DownloadLock.getInstance()) {
            clearMediaQueue();
            clearPdfQueue();
            clearSavedQueues();
        }
    }

    /**
     * 清空所有队列
     */
    public void resetMainQueue() {
        synchronized (DownloadLock.getInstance()) {
            clearAllQueues();
            mainQueue.clear();
        }
    }

    /**
     * 清空三个队列
     */
    public void clearActiveQueues() {
        // The saved snapshot survives this, which restoreQueues relies on after calling it.
        synchronized (DownloadLock.getInstance()) {
            mainQueue.clear();
            clearMediaQueue();
            clearPdfQueue();
        }
    }

    public void clearPdfQueue() {
        synchronized (DownloadLock.getInstance()) {
            pdfQueue.clear();
        }
    }

    public void clearMediaQueue() {
        synchronized (DownloadLock.getInstance()) {
            mediaQueue.clear();
        }
    }

    public void clearSavedQueues() {
        synchronized (DownloadLock.getInstance()) {
            savedMediaQueue.clear();
            savedPdfQueue.clear();
        }
    }

    /**
     * Looks only at the media and PDF queues; pages left in the main queue do not count.
     */
    public boolean hasPendingWork() {
        synchronized (DownloadLock.getInstance()) {
            return !isMediaQueueEmpty() || !isPdfQueueEmpty();
        }
    }

    public ViewerPage peekMainHead() {
        synchronized (DownloadLock.getInstance()) {
            return !mainQueue.isEmpty() ? mainQueue.get(0) : null;
        }
    }

    public boolean isMediaQueueEmpty() {
        synchronized (DownloadLock.getInstance()) {
            return mediaQueue.isEmpty();
        }
    }

    public ViewerPage peekMediaHead() {
        synchronized (DownloadLock.getInstance()) {
            return !mediaQueue.isEmpty() ? mediaQueue.get(0) : null;
        }
    }

    public boolean isPdfQueueEmpty() {
        synchronized (DownloadLock.getInstance()) {
            return pdfQueue.isEmpty();
        }
    }

    public ViewerPage peekPdfHead() {
        synchronized (DownloadLock.getInstance()) {
            return !pdfQueue.isEmpty() ? pdfQueue.get(0) : null;
        }
    }
}
