package com.bravano.vvportal.listener;

import com.bravano.vvportal.bean.Channel;

/** The slider moved on to a card (index into the channel's covers). */
public interface CardCallback {
    /**
     * Called each time the slider settles on another cover of this channel.
     */
    void onCardShown(Channel channel, int index);
}
