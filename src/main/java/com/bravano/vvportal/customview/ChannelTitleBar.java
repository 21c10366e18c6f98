package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A channel's title bar: its title and, beside it, a second title; either may be absent. */
public class ChannelTitleBar extends LinearLayout {
    private final TextView tvFirst;
    private final TextView tvSecond;

    public ChannelTitleBar(Context context) {
        this(context, null);
    }

    public ChannelTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        tvFirst = new TextView(context);
        tvSecond = new TextView(context);
        // Added in this order, so the first title sits left of the second.
        addView(tvFirst);
        addView(tvSecond);
    }

    /** A null title hides its text; emphasizeSecond shows the second title in bold. */
    public void setTitles(String first, String second, boolean emphasizeSecond) {
        setTitle(tvFirst, first);
        setTitle(tvSecond, second);
        // A null typeface keeps the default family and sets only the style.
        tvSecond.setTypeface(null, emphasizeSecond ? Typeface.BOLD : Typeface.NORMAL);
    }

    private static void setTitle(TextView view, String title) {
        view.setText(title);
        // Only null hides the view; an empty title leaves it visible.
        view.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }
}
