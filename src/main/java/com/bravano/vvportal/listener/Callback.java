package com.bravano.vvportal.listener;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.microlib.model.LibraryItem;

/** A channel holder's item was picked. */
public interface Callback {
    /**
     * Called with the channel whose holder showed the picked item.
     */
    void onItemClick(Channel channel, LibraryItem item);
}
