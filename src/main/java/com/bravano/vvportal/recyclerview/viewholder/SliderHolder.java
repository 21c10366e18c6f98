/*
 * Runs the channel banner. bind rebuilds the ViewFlipper with one image card per group and sets
 * the caption to the first group's name, while start and pause drive the timed advance. The
 * advance Runnable posts itself again on a main-looper Handler, so the loop goes on until pause
 * removes it, and the running flag keeps start from posting a second loop. showCard wraps the
 * index, updates the caption and reports the shown card to CardCallback.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.CardCallback;
import com.bravano.vvportal.listener.CardListener;
import com.bravano.vvportal.microlib.model.ComponentGroup;
import com.bravano.vvportal.resource.ResourceCache;

/**
 * The banner: one card per group of the channel (its cover, its name as the caption). While
 * started it moves on to the next card every INTERVAL_MS; paused it stays where it is.
 */
public class SliderHolder extends ChannelHolder {
    public static final long INTERVAL_MS = 4000;

    private final ResourceCache resources;
    private final CardCallback cardCallback;
    private final CardListener cardListener;
    private final ViewFlipper flipper;
    private final TextView tvCaption;
    /**
     * Uses the main looper, so advance runs on the UI thread, where the flipper may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Channel channel;
    private boolean running;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // Moves one past the shown card and lets showCard wrap it, so from the last of 3
            // cards, index 3 becomes 0.
            showCard(flipper.getDisplayedChild() + 1);
            // Posts itself again, so the single post from start keeps the slider moving until
            // pause removes the callback.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public SliderHolder(View itemView, ResourceCache resources, CardCallback cardCallback, CardListener cardListener) {
        super(itemView);
        this.resources = resources;
        this.cardCallback = cardCallback;
        this.cardListener = cardListener;
        flipper = itemView.findViewById(R.id.vf_channel_slider);
        tvCaption = itemView.findViewById(R.id.tv_channel_caption);
    }

    public void bind(Channel channel) {
        this.channel = channel;
        bindHeader(itemView, channel, null, resources);
        flipper.removeAllViews();
        if (channel.groups != null) {
            for (ComponentGroup group : channel.groups) {
                NetworkImageView card = new NetworkImageView(itemView.getContext());
                ImageHelper.loadImage(card, ListItemHolder.groupCoverUrl(channel, group));
                // Read before addView, so it is this card's index in the flipper; the flipper was
                // just emptied and cards are added in group order, so it also matches the group's
                // position.
                int index = flipper.getChildCount();
                card.setOnClickListener(cardListener == null ? null : v -> cardListener.onCardClick(channel, index));
                flipper.addView(card, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        // With no cards the groups list may be null, so it is read only when at least one card
        // exists.
        tvCaption.setText(flipper.getChildCount() == 0 ? null : channel.groups.get(0).groupName);
    }

    @Override
    public void bind(int position, Channel channel, int rows) {
        bind(channel);
    }

    private void showCard(int index) {
        // Wraps past the end to the first card, e.g. index 3 of 3 cards shows card 0. With no
        // cards the modulo would divide by zero, so start schedules advance only when there is
        // more than one card.
        index %= flipper.getChildCount();
        flipper.setDisplayedChild(index);
        tvCaption.setText(channel.groups.get(index).groupName);
        if (cardCallback != null) {
            cardCallback.onCardShown(channel, index);
        }
    }

    /** A single card has nowhere to move. */
    @Override
    public void start() {
        // The running check stops a second start from posting a second loop, which would advance
        // twice per interval.
        if (!running && flipper.getChildCount() > 1) {
            running = true;
            handler.postDelayed(advance, INTERVAL_MS);
        }
    }

    @Override
    public void pause() {
        running = false;
        // Removes the pending advance. The loop stops because advance continues only by posting
        // itself again.
        handler.removeCallbacks(advance);
    }

    @Override
    public void release() {
        // Pauses first so that no advance runs against a flipper that has no cards left.
        pause();
        flipper.removeAllViews();
        tvCaption.setText(null);
    }
}
