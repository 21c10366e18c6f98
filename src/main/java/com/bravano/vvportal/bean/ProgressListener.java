package com.bravano.vvportal.bean;

/**
 * Told how far a refresh over several items has come (see PayStatusRefresher).
 */
public interface ProgressListener {
    /** {@code done} of {@code total} items handled: first with 0 done, then after each item. */
    void onProgress(int done, int total);
}
