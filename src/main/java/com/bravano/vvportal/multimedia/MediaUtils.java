package com.bravano.vvportal.multimedia;

import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaSource;

import java.util.List;

/** Finds a source's media items by their playing position (MediaItem.position, from 1). */
public class MediaUtils {

    /** The source's item at the playing position; null when the source has none there. */
    public static MediaItem getMediaItem(MediaSource source, int position) {
        // A null source throws; a null items list yields null.
        int index = findItemIndex(source.items, position);
        return index >= 0 ? source.items.get(index) : null;
    }

    /** Where the item at the playing position is in the list (a shown list may be sorted); -1 when absent. */
    public static int findItemIndex(List<MediaItem> items, int position) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // If two items share a position, the first one in the list wins.
                if (items.get(i).position == position) {
                    return i;
                }
            }
        }
        return -1;
    }
}
