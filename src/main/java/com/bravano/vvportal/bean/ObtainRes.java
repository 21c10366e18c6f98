package com.bravano.vvportal.bean;

/** The saved playback progress and position of a media book. */
public class ObtainRes {
    public int progress;
    public int position;

    /**
     * Both values are stored unchanged; no range is checked.
     */
    public ObtainRes(int progress, int position) {
        this.progress = progress;
        this.position = position;
    }
}
