package com.bravano.vvportal.pager;

/** Told by a PageScroller when its pager starts scrolling to another page. */
public interface PageChangeListener {
    /**
     * Called from PageScroller.startScroll right after the scroll begins, on the thread that
     * started it.
     */
    void onPageScrollStarted();
}
