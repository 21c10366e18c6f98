/*
 * The big-entry layout with the channel cover shown, the cover that BigSimpleHolder's constructor
 * hides.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.resource.ResourceCache;

/** The full big layout: the channel's cover above its big entries. */
public class BigHolder extends BigSimpleHolder {
    public BigHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display,
                     int columns, boolean pressable) {
        super(itemView, activity, resources, callback, display, columns, pressable);
    }

    @Override
    public void bind(int position, Channel channel, int rows) {
        // The base binds the header and entries first; the cover is then shown from coverUrl, or
        // stays hidden when the channel has neither a cover nor a phone logo.
        super.bind(position, channel, rows);
        showImage(itemView.findViewById(R.id.niv_channel_cover), coverUrl(channel));
    }
}
