package com.bravano.vvportal.listener;

import com.bravano.vvportal.bean.Channel;

/** A card (a slider cover or a grid card) was clicked: its index in what the holder shows. */
public interface CardListener {
    /**
     * The index is the card's place among what the holder shows, whether slider or grid.
     */
    void onCardClick(Channel channel, int index);
}
