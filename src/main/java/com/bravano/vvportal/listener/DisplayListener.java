package com.bravano.vvportal.listener;

import com.bravano.vvportal.bean.Channel;

/** The "all" link of a channel's title: show the whole channel. */
public interface DisplayListener {
    /**
     * Called from the channel title's "all" link to open the whole channel.
     */
    void onShowAll(Channel channel);
}
