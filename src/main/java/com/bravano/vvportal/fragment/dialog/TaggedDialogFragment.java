package com.bravano.vvportal.fragment.dialog;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.BaseFragment;

import java.util.ArrayList;

/**
 * Tag choice for the item with the given code, shown in the dialog root: type picks the title
 * (tag_titles) and the tags (tag_sets). Tapping a tag selects or deselects it; Done closes the
 * fragment and reports the code with the selected tags in their listed order. The back button,
 * shown when allowBack is set, closes it without a report.
 */
public class TaggedDialogFragment extends BaseFragment {

    private TaggedListener listener;

    public static TaggedDialogFragment newInstance(String code, int type, boolean allowBack) {
        TaggedDialogFragment fragment = new TaggedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putInt("type", type);
        bundle.putBoolean("allowBack", allowBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(TaggedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tagged_dialog, container, false);
        Bundle args = getArguments();
        // type indexes both tag_titles and tag_sets, so it must be a valid index into each.
        int type = args.getInt("type");
        Resources res = getResources();
        ((TextView) view.findViewById(R.id.tv_tagged_title)).setText(res.getStringArray(R.array.tag_titles)[type]);

        TypedArray tagSets = res.obtainTypedArray(R.array.tag_sets);
        String[] tags = res.getStringArray(tagSets.getResourceId(type, 0));
        // Pooled TypedArray, recycled once the id has been read.
        tagSets.recycle();

        ViewGroup tagGroup = view.findViewById(R.id.fl_tagged_tags);
        for (String tag : tags) {
            TextView tagView = (TextView) inflater.inflate(R.layout.item_dialog_option, tagGroup, false);
            tagView.setText(tag);
            // The selection lives only in each view's selected state; no list is kept while
            // tapping.
            tagView.setOnClickListener(v -> v.setSelected(!v.isSelected()));
            tagGroup.addView(tagView);
        }

        view.findViewById(R.id.btn_tagged_done).setOnClickListener(v -> {
            ArrayList<String> selected = new ArrayList<>();
            // Child i is taken as tags[i], which holds only while the group has exactly the tag
            // views, added in order.
            for (int i = 0; i < tagGroup.getChildCount(); i++) {
                if (tagGroup.getChildAt(i).isSelected()) {
                    selected.add(tags[i]);
                }
            }
            // The pop is queued before the report. When nothing is selected, an empty list is
            // reported, not null.
            getFragmentManager().popBackStack();
            if (listener != null) {
                listener.onTagsChosen(args.getString("code"), selected);
            }
        });

        View back = view.findViewById(R.id.btn_tagged_back);
        back.setVisibility(args.getBoolean("allowBack") ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> getFragmentManager().popBackStack());
        return view;
    }

    public interface TaggedListener {
        void onTagsChosen(String code, ArrayList<String> tags);
    }
}
