/*
 * Binds a news row as a header plus one headline per channel group, with no item grid.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.ClickListener;
import com.bravano.vvportal.resource.ResourceCache;

/** News: the channel's groups as headlines; a click reports the group. */
public class NewsHolder extends RecyclerView.ViewHolder {
    private final ResourceCache resources;
    private final ClickListener clickListener;

    public NewsHolder(View itemView, ResourceCache resources, ClickListener clickListener) {
        super(itemView);
        this.resources = resources;
        this.clickListener = clickListener;
    }

    public void bind(int position, Channel channel) {
        // A null display listener hides the "all" link.
        ChannelHolder.bindHeader(itemView, channel, null, resources);
        // Headlines are rebuilt on each bind; a null listener leaves them unclickable.
        ChannelHolder.bindGroups(itemView.findViewById(R.id.ll_channel_groups), channel, clickListener);
    }
}
