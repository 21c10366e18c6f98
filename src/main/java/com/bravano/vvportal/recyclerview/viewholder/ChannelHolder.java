package com.bravano.vvportal.recyclerview.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bookview.BookViewHelper;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.ClickListener;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.recyclerview.adapter.ChannelBookAdapter;
import com.bravano.vvportal.resource.ResourceCache;

/**
 * A channel row that ChannelAdapter starts when it is attached and pauses when it is detached.
 * Holders that move (the slider) move only while started; the others stand still. The static
 * helpers bind what every channel row shows.
 */
public abstract class ChannelHolder extends RecyclerView.ViewHolder {

    public ChannelHolder(View itemView) {
        super(itemView);
    }

    /** rows: how many rows of items the screen shows for this channel (0: all). */
    public abstract void bind(int position, Channel channel, int rows);

    /**
     * Does nothing by default; only holders that move override start and pause.
     */
    public void start() {
    }

    public void pause() {
    }

    /** Stops for good and lets go of what the holder shows. */
    public void release() {
    }

    /** The title bar (title and second title) and, with a display listener, the "all" link. */
    public static void bindHeader(View itemView, Channel channel, DisplayListener display, ResourceCache res) {
        ChannelTitleBar bar = itemView.findViewById(R.id.tb_channel_title);
        BookViewHelper.updateTitleBar(2, channel.name, channel.secondTitle, bar, false);
        TextView more = itemView.findViewById(R.id.tv_channel_more);
        // Layouts without an "all" link skip it, so every row can share this helper.
        if (more != null) {
            // Visibility is set either way, so a recycled row never keeps the link of a channel
            // that had a display listener.
            more.setVisibility(display == null ? View.GONE : View.VISIBLE);
            if (display != null) {
                more.setText(res.getString(R.string.channel_all));
                more.setOnClickListener(v -> display.onShowAll(channel));
            }
        }
    }

    /** Lists the channel's items in the row's rv_channel_items at book size. */
    public static ChannelBookAdapter bookList(View itemView, Context context, Callback callback, RecyclerView.LayoutManager layout) {
        ChannelBookAdapter adapter = new ChannelBookAdapter(context, callback);
        RecyclerView rv = itemView.findViewById(R.id.rv_channel_items);
        rv.setLayoutManager(layout);
        rv.setAdapter(adapter);
        return adapter;
    }

    /** Shows the url in the view, or hides the view without one. */
    public static void showImage(NetworkImageView view, String url) {
        // Visibility is set either way, so a recycled view that showed a cover hides when the next
        // channel has none.
        view.setVisibility(url == null ? View.GONE : View.VISIBLE);
        if (url != null) {
            ImageHelper.loadImage(view, url);
        }
    }

    /** The channel's first cover, else its logo, on the file server; null without either. */
    public static String coverUrl(Channel channel) {
        // Covers win over the logo, and only the first cover is used.
        if (channel.covers != null && !channel.covers.isEmpty()) {
            return ImageHelper.buildWeikuChannelUrl(channel.companyIdentifier, channel.covers.get(0), channel.identifier, "cover", true, false);
        }
        // An empty logo string counts as none, like null.
        return TextUtils.isEmpty(channel.logoPhone) ? null
                : ImageHelper.buildWeikuChannelUrl(channel.companyIdentifier, channel.logoPhone, channel.identifier, null, true, true);
    }

    /** One line per group (its name) in the container; a click reports the group. */
    public static void bindGroups(LinearLayout container, Channel channel, ClickListener listener) {
        // Cleared first, so rebinding a recycled row does not stack new groups under old ones;
        // without groups the container stays empty.
        container.removeAllViews();
        if (channel.groups == null) {
            return;
        }
        for (ComponentGroup group : channel.groups) {
            TextView tv = new TextView(container.getContext());
            tv.setText(group.groupName);
            // setPadding takes pixels, not dp.
            tv.setPadding(0, 8, 0, 8);
            // Without a listener the lines take no clicks.
            tv.setOnClickListener(listener == null ? null : v -> listener.onGroupClick(channel, group));
            container.addView(tv);
        }
    }
}
