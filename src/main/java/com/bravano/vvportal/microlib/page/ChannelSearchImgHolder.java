package com.bravano.vvportal.microlib.page;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.helpers.BookDataLoader;
import com.bravano.vvportal.microlib.model.KeywordModel;
import com.bravano.vvportal.recyclerview.viewholder.ChannelHolder;

import java.util.List;

/**
 * The head of a micro-library page: the channel's cover, the search box (the screen's text and
 * hint, else the search component's placeholder) and the keywords the screen hands in (mode 0: the
 * hot words, else the member's history); picking a keyword puts it in the box.
 */
public class ChannelSearchImgHolder extends RecyclerView.ViewHolder {
    private final int mode;
    private final String text;
    private final String hint;
    private final EditText etSearch;
    private final TextView tvKeywords;
    private final FlowLayout flKeywords;

    /**
     * mode, text and hint stay fixed for the holder's life, and bind applies them again each time.
     */
    public ChannelSearchImgHolder(View itemView, int mode, String text, String hint) {
        super(itemView);
        this.mode = mode;
        this.text = text;
        this.hint = hint;
        etSearch = itemView.findViewById(R.id.et_channel_search);
        tvKeywords = itemView.findViewById(R.id.tv_channel_keywords);
        flKeywords = itemView.findViewById(R.id.fl_channel_keywords);
    }

    public void bind(Channel channel) {
        ChannelHolder.showImage(itemView.findViewById(R.id.niv_channel_cover), ChannelHolder.coverUrl(channel));
        // The screen's text replaces whatever the box held, on every bind.
        etSearch.setText(text);
        // A null or empty hint falls back to the first component placeholder, then to the channel
        // name.
        etSearch.setHint(TextUtils.isEmpty(hint) ? ChannelSearchSearchHolder.placeholderOf(channel) : hint);
        // Any mode other than 0 labels the keywords as history.
        tvKeywords.setText(mode == 0 ? R.string.channel_hot_words : R.string.channel_history);
    }

    public void setResults(List<KeywordModel> results) {
        // The click reads the KeywordModel from the view's tag, so showMicroLibHistory must tag
        // each keyword view with its model.
        boolean shown = BookDataLoader.showMicroLibHistory(results, flKeywords,
                v -> etSearch.setText(((KeywordModel) v.getTag()).word));
        // The label hides when no keyword was shown.
        tvKeywords.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
