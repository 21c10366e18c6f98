/*
 * An image-list row with span 2 and large on: a two-column grid, each item with its title, image
 * and any non-empty description, showing rows times two items.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.resource.ResourceCache;

/** Large images two to a row, with descriptions. */
public class ImgListLargeHolder extends ChannelListHolder {
    public ImgListLargeHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display) {
        super(itemView, activity, resources, callback, display, 2, true);
    }
}
