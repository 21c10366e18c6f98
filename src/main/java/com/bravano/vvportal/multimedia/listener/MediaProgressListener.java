package com.bravano.vvportal.multimedia.listener;

import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.List;

/** A screen that lists media items and redraws them when their progress or status changes. */
public interface MediaProgressListener {

    /** The items in the order the screen shows them. */
    List<MediaItem> getItems();

    /** Redraws the item at this index of getItems(). */
    void refreshItem(int index);

    /**
     * Redraws every item, for changes that are not tied to one index.
     */
    void refreshAll();
}
