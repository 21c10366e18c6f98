package com.bravano.vvportal.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bookview.BookViewHelper;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.microlib.model.LibraryItem;

import java.util.ArrayList;
import java.util.List;

/** One micro-library item of a channel's list: its group's image, its name and its description. */
public class ListItemHolder extends RecyclerView.ViewHolder {

    /** Loads an item's image into its view. */
    public interface ImageListener {
        void loadImage(NetworkImageView view, String url);
    }

    private final NetworkImageView nivImage;
    private final TextView tvTitle;
    private final TextView tvText;

    public ListItemHolder(View itemView) {
        super(itemView);
        nivImage = itemView.findViewById(R.id.niv_item_image);
        tvTitle = itemView.findViewById(R.id.tv_item_title);
        tvText = itemView.findViewById(R.id.tv_item_text);
    }

    /**
     * Without a url or listener the image is hidden; a width of 0 keeps its size.
     */
    public void bind(LibraryItem item, String imageUrl, int width, int height, boolean showText, ImageListener images) {
        tvTitle.setText(item.title);
        tvText.setText(item.description);
        // Set on each bind, so a recycled holder hides text it showed before; an empty description
        // stays hidden even with showText.
        tvText.setVisibility(showText && !TextUtils.isEmpty(item.description) ? View.VISIBLE : View.GONE);
        // Returns before the size is touched, so a hidden image keeps its last layout size.
        if (imageUrl == null || images == null) {
            nivImage.setVisibility(View.GONE);
            return;
        }
        nivImage.setVisibility(View.VISIBLE);
        // The existing layout params are changed in place; with width 0 a recycled view keeps the
        // size it was last given, not the layout's own.
        if (width > 0) {
            ViewGroup.LayoutParams params = nivImage.getLayoutParams();
            params.width = width;
            params.height = height;
        }
        images.loadImage(nivImage, imageUrl);
    }

    /**
     * Adds page `page` of the channel's items (its groups' items, group by group; pageSize to a
     * page, 0 for all) and beside each its group's cover (or null).
     */
    public static void collect(Channel channel, int page, int pageSize, List<LibraryItem> items, List<String> images) {
        List<LibraryItem> all = new ArrayList<>();
        List<String> covers = new ArrayList<>();
        if (channel.groups != null) {
            for (ComponentGroup g : channel.groups) {
                String cover = groupCoverUrl(channel, g);
                // A group without items adds nothing, though its cover is still built.
                for (LibraryItem item : g.items == null ? new ArrayList<LibraryItem>() : g.items) {
                    all.add(item);
                    // all and covers grow in step, so index i of each belongs to the same item.
                    covers.add(cover);
                }
            }
        }
        // Both lists are paged with the same page and size, so the pairing holds: page 1 of size 4
        // takes the 5th to 8th items.
        items.addAll(pageSize > 0 ? BookViewHelper.sublistPage(page, pageSize, all) : all);
        images.addAll(pageSize > 0 ? BookViewHelper.sublistPage(page, pageSize, covers) : covers);
    }

    /** A group's cover on the file server (micro-library list images), or null without one. */
    public static String groupCoverUrl(Channel channel, ComponentGroup group) {
        // A null or empty coverUrl both give null, which makes bind hide the image.
        return TextUtils.isEmpty(group.coverUrl) ? null
                : ImageHelper.buildWeikuListUrl(channel.companyIdentifier, group.coverUrl, group.groupIdentify);
    }
}
