package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.LibraryItem;

import java.util.List;

/**
 * Posted on EventBus with a page of micro-library search results, or on failure.
 */
public class SearchEvent {
    public final boolean success;
    public final int status;
    /**
     * A fresh event has null items and zero pages until the poster sets them.
     */
    public List<LibraryItem> items;
    public int totalPage;

    public SearchEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
