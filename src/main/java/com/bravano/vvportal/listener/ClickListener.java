package com.bravano.vvportal.listener;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.microlib.model.ComponentGroup;

/** A news or journal entry (one of the channel's groups) was clicked. */
public interface ClickListener {
    /**
     * The group is the channel's news or journal entry that was clicked.
     */
    void onGroupClick(Channel channel, ComponentGroup group);
}
