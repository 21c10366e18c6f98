/*
 * Base adapter for card lists that loads shared card dimensions and keeps a sparse
 * index-to-position map for subclasses. It also implements a one-shot pending update: setPending
 * records a flag and a position, and a later consumePending applies the item at that position
 * through the subclass's applyItem, refreshes that row, and resets to no pending position (-1).
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

import com.bravano.vvportal.bookview.BookViewHelper;
import com.bravano.vvportal.listener.PendingController;
import com.bravano.vvportal.recyclerview.viewholder.ListItemHolder;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter implements PendingController {

    protected final ListItemHolder.ImageListener listener;

    protected final Handler handler;

    protected final LayoutInflater inflater;

    protected SparseIntArray positions;

    protected int itemWidth;
    protected int itemHeight;
    protected int itemEdge;
    protected int itemGap;

    private boolean pending;
    private int pendingPosition;

    public BaseRecyclerAdapter(Context context, Handler handler, ListItemHolder.ImageListener listener) {
        // Runs before the remaining fields are assigned, so an overriding loadDimens cannot rely
        // on inflater, handler, listener or positions.
        loadDimens();
        inflater = LayoutInflater.from(context);
        positions = new SparseIntArray();
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public synchronized void setPending(boolean pending, int position) {
        this.pending = pending;
        this.pendingPosition = position;
    }

    @Override
    public synchronized boolean isPending() {
        return pending;
    }

    @Override
    public boolean consumePending() {
        if (isPending()) {
            applyPending();
            setPending(false, -1);
            return true;
        }
        return false;
    }

    protected void loadDimens() {
        // Only slots 0, 1, 4 and 5 of the returned array are read, becoming width, height, gap and
        // edge.
        int[] dimensions = BookViewHelper.getCardDimensions();
        itemWidth = dimensions[0];
        itemHeight = dimensions[1];
        itemGap = dimensions[4];
        itemEdge = dimensions[5];
    }

    protected void putPosition(int index, int value) {
        positions.put(index, value);
    }

    protected void removePosition(int index) {
        positions.delete(index);
    }

    protected int getPosition(int index) {
        // Returns -1 for an index with no stored position.
        return positions.get(index, -1);
    }

    protected void clearPositions() {
        positions.clear();
    }

    public void applyPending() {
        // -1 means no position, so nothing is applied or refreshed.
        if (pendingPosition != -1) {
            applyItem(pendingPosition);
            notifyItemChanged(pendingPosition);
        }
    }

    public abstract void applyItem(int index);
}
