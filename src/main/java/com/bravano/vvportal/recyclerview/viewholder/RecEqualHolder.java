/*
 * A recommendation row whose grid uses all of the given columns. The count goes to RecHolder
 * unchanged, unlike RecSeparateHolder, which leaves one column to the cover.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.resource.ResourceCache;

/** Recommendations in equal cells, `columns` to a row. */
public class RecEqualHolder extends RecHolder {
    public RecEqualHolder(View itemView, ResourceCache resources, DisplayListener display, int columns) {
        super(itemView, resources, display, columns);
    }
}
