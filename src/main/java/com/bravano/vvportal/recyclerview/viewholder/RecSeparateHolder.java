package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.resource.ResourceCache;

/** Recommendations with the cover set apart: the items take one column fewer beside it. */
public class RecSeparateHolder extends RecHolder {
    public RecSeparateHolder(View itemView, ResourceCache resources, DisplayListener display, int columns) {
        // The cover takes one column, but at least one is left for items: 4 columns give 3, and 1
        // gives 1.
        super(itemView, resources, display, Math.max(1, columns - 1));
    }
}
