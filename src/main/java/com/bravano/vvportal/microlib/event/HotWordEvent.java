package com.bravano.vvportal.microlib.event;

/**
 * Posted on EventBus when a micro-library's hot keywords were loaded (and cached) or failed.
 */
public class HotWordEvent {
    /**
     * The event carries only the outcome, not the keywords themselves.
     */
    public final boolean success;
    public final int status;

    public HotWordEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
