package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.LibraryItem;

/**
 * Posted on EventBus when a micro-library item's fields were loaded or failed.
 */
public class ItemDetailEvent {
    public final boolean success;
    public final int status;
    /**
     * Left null by the constructor; the poster sets it after construction.
     */
    public LibraryItem item;

    public ItemDetailEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
