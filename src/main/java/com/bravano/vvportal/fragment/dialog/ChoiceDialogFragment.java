/*
 * Fills a plain layout instead of a Dialog. choiceType indexes two parallel resource arrays: one
 * of titles, and one of references to option string arrays. One inflated row is added per option.
 * Both a row tap and back call popBackStack, so the fragment is expected to be on the back stack.
 */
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

/**
 * Single choice shown in the dialog root: choiceType picks the question (choice_titles) and its
 * options (choice_options). A tap closes the fragment and reports the option's index; the back
 * button, shown when allowBack is set, closes it without a choice.
 */
public class ChoiceDialogFragment extends BaseFragment {

    /**
     * A plain field, so a recreated fragment has none until setListener is called again; a tap
     * then only closes the view.
     */
    private ChoiceListener listener;

    public static ChoiceDialogFragment newInstance(int choiceType, boolean allowBack) {
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("choiceType", choiceType);
        bundle.putBoolean("allowBack", allowBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choice_dialog, container, false);
        int choiceType = getArguments().getInt("choiceType");
        Resources res = getResources();
        ((TextView) view.findViewById(R.id.tv_choice_title)).setText(res.getStringArray(R.array.choice_titles)[choiceType]);

        // choice_options holds references to string arrays, and getResourceId turns entry
        // choiceType into the id of one of them; for example, choiceType 1 reads the second
        // referenced array. The TypedArray is recycled as soon as the id is read.
        TypedArray optionSets = res.obtainTypedArray(R.array.choice_options);
        String[] options = res.getStringArray(optionSets.getResourceId(choiceType, 0));
        optionSets.recycle();

        ViewGroup optionGroup = view.findViewById(R.id.ll_choice_options);
        for (int i = 0; i < options.length; i++) {
            TextView option = (TextView) inflater.inflate(R.layout.item_dialog_option, optionGroup, false);
            option.setText(options[i]);
            // An effectively final copy of i for the lambda; the reported option is the row's
            // index in the resource array.
            int index = i;
            option.setOnClickListener(v -> {
                // popBackStack only schedules the removal, so onChoice runs while this view may
                // still be on screen.
                getFragmentManager().popBackStack();
                if (listener != null) {
                    listener.onChoice(choiceType, index);
                }
            });
            optionGroup.addView(option);
        }

        View back = view.findViewById(R.id.btn_choice_back);
        // When allowBack is false the back button is hidden, so the option rows are the only
        // on-screen way out.
        back.setVisibility(getArguments().getBoolean("allowBack") ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> getFragmentManager().popBackStack());
        return view;
    }

    public interface ChoiceListener {
        void onChoice(int choiceType, int option);
    }
}
