package com.bravano.vvportal.download;

/**
 * The one lock object that DownloadListManager and ViewerTaskQueue synchronize on.
 */
public final class DownloadLock {
    /**
     * Only one instance can exist, so everyone who synchronizes on getInstance() shares the same
     * monitor.
     */
    private static volatile DownloadLock instance;

    private DownloadLock() {
    }

    /**
     * Double-checked locking. volatile keeps a half-built instance from being seen.
     */
    public static DownloadLock getInstance() {
        if (instance == null) {
            synchronized (DownloadLock.class) {
                if (instance == null) {
                    instance = new DownloadLock();
                }
            }
        }
        return instance;
    }
}
