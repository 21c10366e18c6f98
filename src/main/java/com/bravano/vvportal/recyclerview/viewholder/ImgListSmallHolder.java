/*
 * An image-list row with span 1 and large on: a vertical list, one item to a row, each with its
 * title, image and any non-empty description.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.resource.ResourceCache;

/** Images one to a row, with descriptions. */
public class ImgListSmallHolder extends ChannelListHolder {
    public ImgListSmallHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display) {
        super(itemView, activity, resources, callback, display, 1, true);
    }
}
