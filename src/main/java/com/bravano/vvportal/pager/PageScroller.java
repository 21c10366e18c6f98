package com.bravano.vvportal.pager;

import android.content.Context;
import android.widget.Scroller;

/** A pager's scroller whose page scrolls take a set duration (ms), telling its listener as each starts. */
public class PageScroller extends Scroller {
    /** The duration of every page scroll; 0 keeps the duration the pager asks for. */
    public int duration;
    private final PageChangeListener listener;

    public PageScroller(Context context, PageChangeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // A set duration replaces the pager's for every scroll. Example: 600 turns a 200 ms swipe
        // into 600 ms. 0 or less keeps the pager's duration.
        super.startScroll(startX, startY, dx, dy, this.duration > 0 ? this.duration : duration);
        // The listener may be null, in which case scrolls run untold.
        if (listener != null) {
            listener.onPageScrollStarted();
        }
    }
}
