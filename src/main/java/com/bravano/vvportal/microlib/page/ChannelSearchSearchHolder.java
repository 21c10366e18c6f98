package com.bravano.vvportal.microlib.page;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.microlib.model.Component;

/** A micro-library page's search box, with its search component's placeholder as the hint. */
public class ChannelSearchSearchHolder extends RecyclerView.ViewHolder {
    private final EditText etSearch;

    public ChannelSearchSearchHolder(View itemView) {
        super(itemView);
        etSearch = itemView.findViewById(R.id.et_channel_search);
    }

    public void bind(Channel channel) {
        // Only the hint is set, so text already typed in the box survives a rebind.
        etSearch.setHint(placeholderOf(channel));
    }

    /** The first non-empty placeholder of the channel's components, else the channel's name. */
    static String placeholderOf(Channel channel) {
        // Components are checked in list order and the first non-empty placeholder wins. A null
        // list or all-empty placeholders give the channel name.
        if (channel.components != null) {
            for (Component c : channel.components) {
                if (!TextUtils.isEmpty(c.placeHolder)) {
                    return c.placeHolder;
                }
            }
        }
        return channel.name;
    }
}
