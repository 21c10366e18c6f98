/*
 * Base for book adapters that fixes a book cell's pixel width and height once, at construction. It
 * reads them from dimension resources through the application's global instance, which must
 * already be set.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.VVPApplication;

public abstract class BaseBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final int bookWidth;
    protected final int bookHeight;

    public BaseBookAdapter() {
        Resources res = VVPApplication.instance.getResources();
        bookWidth = res.getDimensionPixelSize(R.dimen.series_detail_book_width);
        bookHeight = res.getDimensionPixelSize(R.dimen.series_detail_book_height);
    }

}
