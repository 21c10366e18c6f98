package com.bravano.vvportal.recyclerview.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.SparseIntArray;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.CardCallback;
import com.bravano.vvportal.listener.CardListener;
import com.bravano.vvportal.listener.ClickListener;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.listener.Loader;
import com.bravano.vvportal.microlib.cache.ChannelRepository;
import com.bravano.vvportal.microlib.dao.KeywordDao;
import com.bravano.vvportal.recyclerview.adapter.base.ChannelAdapter;
import com.bravano.vvportal.recyclerview.viewholder.PackageCoverHolder;

import java.util.List;

/**
 * The channel page of the configured micro library (settings portal_library_id and
 * portal_library_token): its cached channels and hot words. itemTypes holds the rows each
 * channel shows: its page line count where the screen limits rows, else 0 (all).
 */
public class LibraryChannelAdapter extends ChannelAdapter {
    private final boolean limitRows;

    public LibraryChannelAdapter(Activity activity, Callback callback, DisplayListener display, ClickListener clickListener,
                                 Loader loader, CardListener cardListener, CardCallback cardCallback,
                                 PackageCoverHolder.HeaderListener headerListener, int columns, String hint, boolean limitRows) {
        super(activity, callback, display, clickListener, loader, new SparseIntArray(), columns, 0, "", hint, true);
        setListeners(cardListener, cardCallback);
        setHeaderListener(headerListener);
        // limitRows is read only by load(), for each channel it shows.
        this.limitRows = limitRows;
    }

    /** Shows the library's channels as the cache holds them now. */
    public void load() {
        Resources res = activity.getResources();
        List<Channel> channels = ChannelRepository.getInstance().queryChannels(res.getInteger(R.integer.portal_library_id),
                res.getString(R.string.portal_library_token));
        // items and itemTypes are both rebuilt, so the keys of itemTypes are exactly the channel
        // indices 0 to n-1 and no entry from a longer old list remains.
        items.clear();
        items.addAll(channels);
        itemTypes.clear();
        for (int i = 0; i < channels.size(); i++) {
            // With limitRows off every channel gets 0, which the holders read as all items; with
            // pageLineCount 2 in a 3-column grid a channel shows 6.
            itemTypes.put(i, limitRows ? channels.get(i).pageLineCount : 0);
        }
        notifyDataSetChanged();
    }

    /** Hands the library's cached hot words to the search head, once it is shown. */
    public void showHotWords() {
        Resources res = activity.getResources();
        // Same library id and token as load(), so the hot words and the channels come from one
        // library.
        setSearchResults(KeywordDao.getInstance().loadKeywords(res.getInteger(R.integer.portal_library_id),
                res.getString(R.string.portal_library_token), -1));
    }
}
