/*
 * An image-list row with span 3 and large off: a three-column grid of titles and images, with
 * descriptions hidden, showing rows times three items.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.resource.ResourceCache;

/** Small images three to a row. */
public class ImgListCompactHolder extends ChannelListHolder {
    public ImgListCompactHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display) {
        super(itemView, activity, resources, callback, display, 3, false);
    }
}
