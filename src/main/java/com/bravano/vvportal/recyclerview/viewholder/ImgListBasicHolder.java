/*
 * An image-list row with span 1 and large off: a vertical list, one item to a row, each with its
 * title and image but no description.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.resource.ResourceCache;

/** Small images one to a row. */
public class ImgListBasicHolder extends ChannelListHolder {
    public ImgListBasicHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display) {
        super(itemView, activity, resources, callback, display, 1, false);
    }
}
