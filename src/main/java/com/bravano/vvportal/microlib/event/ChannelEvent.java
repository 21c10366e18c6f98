package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.bean.Channel;

import java.util.ArrayList;

/**
 * Posted on EventBus when a micro-library page's channels were loaded (and cached) or failed.
 */
public class ChannelEvent {
    public final boolean success;
    public final int status;
    /**
     * The constructor does not set this; it stays null until the poster fills it in.
     */
    public ArrayList<Channel> channels;

    public ChannelEvent(boolean success, int status) {
        this.success = success;
        this.status = status;
    }
}
