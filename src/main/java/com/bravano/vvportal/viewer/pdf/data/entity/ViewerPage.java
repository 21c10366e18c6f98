package com.bravano.vvportal.viewer.pdf.data.entity;

/**
 * A page task of the viewer's download queues; ViewerTaskQueue gives main-queue pages of type
 * -1, 1, 11 and 15 priority.
 */
public class ViewerPage {
    /**
     * Read by ViewerTaskQueue when it picks which main-queue pages go first.
     */
    public int type;
}
