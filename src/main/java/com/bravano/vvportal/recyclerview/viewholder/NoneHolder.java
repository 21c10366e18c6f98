package com.bravano.vvportal.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The row shown when a page has no channels: its layout says so, and it holds nothing. */
public class NoneHolder extends RecyclerView.ViewHolder {
    /**
     * itemView is the empty-state layout as inflated; no view in it is looked up or changed.
     */
    public NoneHolder(View itemView) {
        super(itemView);
    }

    /** Nothing is bound to the placeholder, so there is nothing to let go of. */
    public void release() {
    }
}
