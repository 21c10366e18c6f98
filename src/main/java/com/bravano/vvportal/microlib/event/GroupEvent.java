package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.ComponentGroup;

/**
 * Posted on EventBus when a page of a micro-library group (with its items) was loaded or failed.
 */
public class GroupEvent {
    public final boolean success;
    public final int status;
    /**
     * The constructor sets neither group nor pageTotal; the poster fills them in.
     */
    public ComponentGroup group;
    public int pageTotal;

    public GroupEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
