/*
 * Turns a list of Channel entries into a mixed feed. Each channel's type is mapped to a view type,
 * using its style for type 14, and on large screens the current page of a BookSetActivity. The
 * adapter then builds the matching holder and binds it with the channel and that position's row
 * count from itemTypes. An empty list still shows one placeholder row. ChannelHolders are started
 * when attached and paused when detached, and they are tracked so the host can start, pause or
 * release all of them on screen together. Nothing in this class adds to items.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.config.DeviceConfig;
import com.bravano.vvportal.resource.ResourceCache;
import com.bravano.vvportal.listener.CardCallback;
import com.bravano.vvportal.listener.CardListener;
import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.ClickListener;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.listener.Loader;
import com.bravano.vvportal.microlib.model.KeywordModel;
import com.bravano.vvportal.microlib.page.ChannelSearchImgHolder;
import com.bravano.vvportal.microlib.page.ChannelSearchSearchHolder;
import com.bravano.vvportal.recyclerview.viewholder.BigCoverHolder;
import com.bravano.vvportal.recyclerview.viewholder.BigHolder;
import com.bravano.vvportal.recyclerview.viewholder.BigSimpleHolder;
import com.bravano.vvportal.recyclerview.viewholder.BookItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelListHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelSpecialColumnHolder;
import com.bravano.vvportal.recyclerview.viewholder.ImgListBasicHolder;
import com.bravano.vvportal.recyclerview.viewholder.ImgListCompactHolder;
import com.bravano.vvportal.recyclerview.viewholder.ImgListLargeHolder;
import com.bravano.vvportal.recyclerview.viewholder.ImgListSmallHolder;
import com.bravano.vvportal.recyclerview.viewholder.JournalHolder;
import com.bravano.vvportal.recyclerview.viewholder.MicroHolder;
import com.bravano.vvportal.recyclerview.viewholder.NewsHolder;
import com.bravano.vvportal.recyclerview.viewholder.NoneHolder;
import com.bravano.vvportal.recyclerview.viewholder.NormalSmallAltHolder;
import com.bravano.vvportal.recyclerview.viewholder.NormalSmallCompactHolder;
import com.bravano.vvportal.recyclerview.viewholder.NormalSmallHolder;
import com.bravano.vvportal.recyclerview.viewholder.PackageContentHolder;
import com.bravano.vvportal.recyclerview.viewholder.PackageCoverHolder;
import com.bravano.vvportal.recyclerview.viewholder.RecEqualHolder;
import com.bravano.vvportal.recyclerview.viewholder.RecHolder;
import com.bravano.vvportal.recyclerview.viewholder.RecSeparateHolder;
import com.bravano.vvportal.recyclerview.viewholder.SliderHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cache built from the activity's resources and handed to most of the holders created here.
     */
    protected final ResourceCache resources;
    protected final ArrayList<Channel> items;
    /**
     * Per-position row counts read in onBindViewHolder.
     */
    protected final SparseIntArray itemTypes;

    protected final DisplayListener display;

    /**
     * Column count passed unchanged to the grid-style holders.
     */
    private final int columns;

    protected final Activity activity;
    /**
     * Read once at construction from DeviceConfig. On large devices it turns every row in a
     * BookSetActivity into a package holder.
     */
    private final boolean largeScreen;

    /**
     * cardListener, cardCallback and headerListener are read only when a holder is created, so
     * they must be set through setListeners and setHeaderListener beforehand. Holders created
     * earlier keep the value they received, possibly null.
     */
    private CardListener cardListener;
    private CardCallback cardCallback;
    private PackageCoverHolder.HeaderListener headerListener;
    /**
     * ChannelHolders currently attached to the window, kept in attach order for startHolders,
     * pauseHolders and releaseHolders.
     */
    private final ArrayList<ChannelHolder> activeHolders;

    protected final LayoutInflater inflater;

    private final Callback callback;
    private ClickListener clickListener;
    private Loader loader;
    /**
     * The image-search holder most recently created for view type 9901; setSearchResults forwards
     * results only to it.
     */
    private RecyclerView.ViewHolder searchHolder;

    /**
     * Passed into the image-search holder when it is created.
     */
    private String searchHint;
    private int searchMode;
    private String searchText;

    /**
     * Forwarded to the normal, big and micro holders.
     */
    private final boolean pressable;

    /**
     * The inflater, resource cache and large-screen flag are fixed here. itemTypes is kept by
     * reference, so later changes the caller makes to it affect binding.
     */
    public ChannelAdapter(Activity activity, Callback callback, DisplayListener display, ClickListener clickListener, Loader loader, SparseIntArray itemTypes, int columns, int mode, String text, String hint, boolean pressable) {
        this.pressable = pressable;
        this.searchHint = hint;
        this.searchMode = mode;
        this.searchText = text;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        resources = new ResourceCache(activity.getResources());
        items = new ArrayList<>();
        this.itemTypes = itemTypes;
        this.display = display;
        this.columns = columns;
        this.largeScreen = DeviceConfig.isLargeDevice();
        activeHolders = new ArrayList<>();
        this.callback = callback;
        this.clickListener = clickListener;
        this.loader = loader;
    }

    /**
     * Never returns 0: an empty list reports one row so the placeholder can show.
     */
    @Override
    public int getItemCount() {
        int c = items.size();
        return c == 0 ? 1 : c;
    }

    @Override
    public int getItemViewType(int position) {

        int c = items.size();

        // For an empty list, view type -1 falls to the default branch and yields the NoneHolder
        // placeholder.
        if (c == 0) {
            return -1;
        }

        // On large devices inside a BookSetActivity the channel's own type is ignored: page 0
        // shows the package cover (1002) for every row, and any other page shows the package
        // content (1001).
        if (largeScreen && activity instanceof BookSetActivity) {
            return ((BookSetActivity) activity).currentPage == 0 ? 1002 : 1001;
        }

        Channel ch = getItem(position);

        int type = ch.type;

        // Type 14 splits on style. Style 0 or 1 gives 1401, which creates a RecSeparateHolder; any
        // other style gives 1402 and a RecEqualHolder. All other types pass through unchanged, so
        // unlisted ones end in the placeholder.
        if (type == 14) {
            type = isNormalStyle(ch.style) ? 1401 : 1402;
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Each case inflates its own layout, and flags choose a variant: types 6, 7, 8 and 9 map
        // to (large, grid) pairs (false, true), (false, false), (true, true) and (true, false).
        switch (viewType) {
            case 1:
                holder = createBigHolder(parent, false);
                break;
            case 1001:
                holder = createPackageContentHolder(parent);
                break;
            case 1002:
                holder = createPackageCoverHolder(parent);
                break;
            case 2:
                holder = createNormalHolder(parent, true, false);
                break;
            case 3:
                holder = createNormalHolder(parent, false, false);
                break;
            case 4:
                holder = createSliderHolder(parent);
                break;
            case 5:
                holder = createBigCoverHolder(parent);
                break;
            case 6:
                holder = createImgListHolder(parent, false, true);
                break;
            case 7:
                holder = createImgListHolder(parent, false, false);
                break;
            case 8:
                holder = createImgListHolder(parent, true, true);
                break;
            case 9:
                holder = createImgListHolder(parent, true, false);
                break;
            case 11:
                holder = createMicroHolder(parent);
                break;
            case 12:
                holder = createBigHolder(parent, true);
                break;
            case 13:
                holder = createNewsHolder(parent);
                break;
            case 15:
                holder = createJournalHolder(parent);
                break;
            case 16:
                holder = createNormalHolder(parent, false, true);
                break;
            case 20:
                holder = createSpecialColumnHolder(parent, false);
                break;
            case 21:
                holder = createSpecialColumnHolder(parent, true);
                break;
            case 1401:
            case 1402:
                holder = createRecHolder(parent, viewType == 1401);
                break;
            // Only this search type is remembered, and it replaces any earlier one, so
            // setSearchResults reaches the most recently created image-search holder.
            case 9901:
                holder = createSearchHolder(parent, true);
                searchHolder = holder;
                break;
            case 9902:
                holder = createSearchHolder(parent, false);
                break;
            // Covers -1 from an empty list and any type not listed, such as 10.
            default:
                holder = createNoneHolder(parent);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Must come first: with an empty list the placeholder sits at position 0, and items.get(0)
        // would throw.
        if (holder instanceof NoneHolder) {
            ((NoneHolder) holder).release();
            return;
        }

        Channel ch = items.get(position);
        // A position with no entry in itemTypes is bound with 0 rows.
        int rows = itemTypes.get(position);

        // The first matching instanceof wins, so a holder that is an instance of several listed
        // types gets only the earliest bind. Package cover, slider, rec, news, special-column and
        // both search holders ignore rows, and a holder matching no branch is left unbound.
        if (holder instanceof BigCoverHolder) {
            ((BigCoverHolder) holder).bind(position, ch, rows);
        } else if (holder instanceof BookItemHolder) {
            ((BookItemHolder) holder).bind(position, ch, rows);
        } else if (holder instanceof PackageContentHolder) {
            ((PackageContentHolder) holder).bind(position, ch, rows);
        } else if (holder instanceof PackageCoverHolder) {
            ((PackageCoverHolder) holder).bind(ch);
        } else if (holder instanceof SliderHolder) {
            ((SliderHolder) holder).bind(ch);
        } else if (holder instanceof RecHolder) {
            ((RecHolder) holder).bind(position, ch);
        } else if (holder instanceof NewsHolder) {
            ((NewsHolder) holder).bind(position, ch);
        } else if (holder instanceof JournalHolder) {
            ((JournalHolder) holder).bind(position, ch, rows);
        } else if (holder instanceof ChannelHolder) {
            ((ChannelHolder) holder).bind(position, ch, rows);
        } else if (holder instanceof ChannelListHolder) {
            ((ChannelListHolder) holder).bind(position, ch, rows);
        } else if (holder instanceof MicroHolder) {
            ((MicroHolder) holder).bind(position, ch, rows);
        } else if (holder instanceof ChannelSpecialColumnHolder) {
            ((ChannelSpecialColumnHolder) holder).bind(position, ch);
        } else if (holder instanceof ChannelSearchImgHolder) {
            ((ChannelSearchImgHolder) holder).bind(ch);
        } else if (holder instanceof ChannelSearchSearchHolder) {
            ((ChannelSearchSearchHolder) holder).bind(ch);
        }
    }

    // =============================== create ===============================

    private RecyclerView.ViewHolder createNoneHolder(ViewGroup parent) {
        // Placeholder row used for an empty list and for unknown view types.
        View v = inflater.inflate(R.layout.holder_channel_none, parent, false);
        return new NoneHolder(v);
    }

    /**
     * img selects the image-search layout, which also receives the mode, text and hint given to
     * the constructor.
     */
    private RecyclerView.ViewHolder createSearchHolder(ViewGroup parent, boolean img) {
        RecyclerView.ViewHolder holder;
        View v;
        if (img) {
            v = inflater.inflate(R.layout.holder_channel_search_img, parent, false);
            holder = new ChannelSearchImgHolder(v, searchMode, searchText, searchHint);
        } else {
            v = inflater.inflate(R.layout.holder_channel_search_search, parent, false);
            holder = new ChannelSearchSearchHolder(v);
        }

        return holder;
    }

    private RecyclerView.ViewHolder createImgListHolder(ViewGroup parent, boolean large, boolean grid) {
        View v = inflater.inflate(R.layout.holder_channel_img_list, parent, false);

        // The four holders share one layout: large grid gives ImgListLargeHolder, large non-grid
        // gives ImgListSmallHolder, non-large grid gives ImgListCompactHolder, and otherwise
        // ImgListBasicHolder.
        if (large) {
            return grid ? new ImgListLargeHolder(v, activity, resources, callback, display) : new ImgListSmallHolder(v, activity, resources, callback, display);
        } else {
            return grid ? new ImgListCompactHolder(v, activity, resources, callback, display) : new ImgListBasicHolder(v, activity, resources, callback, display);
        }
    }

    /**
     * Receives headerListener as it stands now, which is null unless setHeaderListener ran first.
     */
    private RecyclerView.ViewHolder createPackageCoverHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.holder_channel_book_package_cover, parent, false);
        return new PackageCoverHolder(v, display, resources, headerListener);
    }

    /**
     * img is true for view type 21 and false for 20.
     */
    private RecyclerView.ViewHolder createSpecialColumnHolder(ViewGroup parent, boolean img) {
        View v = inflater.inflate(R.layout.holder_channel_special_column, parent, false);
        return new ChannelSpecialColumnHolder(v, activity, img);
    }

    private RecyclerView.ViewHolder createNormalHolder(ViewGroup parent, boolean alt, boolean compact) {
        View v = inflater.inflate(R.layout.holder_channel_normal_small, parent, false);

        // compact (type 16) takes precedence over alt, and the compact holder is the only one here
        // built without pressable.
        if (compact) {
            return new NormalSmallCompactHolder(v, activity, resources, callback, display, loader, cardListener, columns);
        } else {
            return alt ? new NormalSmallAltHolder(v, activity, resources, callback, display, loader, cardListener, columns, pressable) : new NormalSmallHolder(v, activity, resources, callback, display, loader, cardListener, columns, pressable);
        }
    }

    private RecyclerView.ViewHolder createPackageContentHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.holder_channel_book_package_content, parent, false);
        return new PackageContentHolder(v, activity, callback, display, resources);
    }

    /**
     * full is true for type 12 (BigHolder) and false for type 1 (BigSimpleHolder); both share one
     * layout.
     */
    private RecyclerView.ViewHolder createBigHolder(ViewGroup parent, boolean full) {
        View v = inflater.inflate(R.layout.holder_channel_big, parent, false);
        return full ? new BigHolder(v, activity, resources, callback, display, columns, pressable) : new BigSimpleHolder(v, activity, resources, callback, display, columns, pressable);
    }

    private RecyclerView.ViewHolder createBigCoverHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.holder_channel_big_cover, parent, false);
        return new BigCoverHolder(v, activity, callback, display, resources);
    }

    /**
     * separate is true for 1401, meaning style 0 or 1, and picks the separate layout and holder.
     */
    private RecyclerView.ViewHolder createRecHolder(ViewGroup parent, boolean separate) {
        View v;
        RecHolder holder;

        if (separate) {
            v = inflater.inflate(R.layout.holder_channel_rec_separate, parent, false);
            holder = new RecSeparateHolder(v, resources, display, columns);
        } else {
            v = inflater.inflate(R.layout.holder_channel_rec_equal, parent, false);
            holder = new RecEqualHolder(v, resources, display, columns);
        }

        return holder;
    }

    /**
     * Needs cardCallback and cardListener from setListeners, read at creation.
     */
    private RecyclerView.ViewHolder createSliderHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.holder_channel_slider, parent, false);
        return new SliderHolder(v, resources, cardCallback, cardListener);
    }

    /**
     * Styles 0 and 1 count as normal.
     */
    public static boolean isNormalStyle(int style) {
        // Used by getItemViewType to split type 14 into 1401 and 1402.
        return style == 1 || style == 0;
    }

    private RecyclerView.ViewHolder createMicroHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.holder_channel_micro, parent, false);
        return new MicroHolder(v, activity, resources, callback, display, columns, pressable);
    }

    /**
     * News and journal holders take the click listener given to the constructor.
     */
    private RecyclerView.ViewHolder createNewsHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.holder_channel_news, parent, false);
        return new NewsHolder(v, resources, clickListener);
    }

    private RecyclerView.ViewHolder createJournalHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.holder_channel_journal, parent, false);
        return new JournalHolder(v, columns, activity, clickListener, callback, display, resources);
    }

    /**
     * Used by getItemViewType; callers must pass a position below getCount.
     */
    protected Channel getItem(int position) {
        return items.get(position);
    }

    /**
     * Affects only holders created after this call.
     */
    protected void setListeners(CardListener cardListener, CardCallback cardCallback) {
        this.cardListener = cardListener;
        this.cardCallback = cardCallback;
    }

    protected void setHeaderListener(PackageCoverHolder.HeaderListener headerListener) {
        this.headerListener = headerListener;
    }

    /**
     * Ignored when results is null or when no image-search holder of type 9901 has been created.
     */
    public void setSearchResults(List<KeywordModel> results) {
        if (results != null && searchHolder instanceof ChannelSearchImgHolder) {
            ((ChannelSearchImgHolder) searchHolder).setResults(results);
        }
    }

    // =============================== lifecycle ===============================

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Attaching starts a ChannelHolder and tracks it until it is detached.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ChannelHolder) {
            ChannelHolder h = (ChannelHolder) holder;
            h.start();
            activeHolders.add(h);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Detaching pauses the holder and drops it from tracking, so the bulk calls only reach
        // holders on screen.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ChannelHolder) {
            ChannelHolder h = (ChannelHolder) holder;
            h.pause();
            activeHolders.remove(h);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up here and need a change
     * notification.
     */
    public List<Channel> getItems() {
        return items;
    }

    /**
     * Restarts every tracked holder; tracking is unchanged.
     */
    public void startHolders() {
        for (ChannelHolder holder : activeHolders) {
            if (holder != null) {
                holder.start();
            }
        }
    }

    public void pauseHolders() {
        for (ChannelHolder holder : activeHolders) {
            if (holder != null) {
                holder.pause();
            }
        }
    }

    /**
     * Releases every tracked holder and then forgets them all, so a later startHolders or
     * pauseHolders does nothing until holders attach again.
     */
    public void releaseHolders() {
        for (ChannelHolder holder : activeHolders) {
            if (holder != null) {
                holder.release();
            }
        }
        activeHolders.clear();
    }

    /**
     * The real channel count, which is 0 for an empty list while getItemCount reports 1.
     */
    public int getCount() {
        return items.size();
    }

}
