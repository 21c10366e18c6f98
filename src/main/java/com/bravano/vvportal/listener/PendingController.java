package com.bravano.vvportal.listener;

/** Holds one item refresh that waits (e.g. while the list scrolls) until it is consumed. */
public interface PendingController {

    /**
     * Marks or clears a waiting refresh for the item at this position.
     */
    void setPending(boolean pending, int position);

    boolean isPending();

    /** Applies the waiting refresh, if any; true when there was one. */
    boolean consumePending();
}
