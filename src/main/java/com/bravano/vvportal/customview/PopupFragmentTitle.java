/*
 * Builds its two children in code: a back text at the start that forwards clicks to the listener,
 * and a title text centred in the bar.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

/** Title bar of the popup (dialog) fragments: a back button at the start and a centred title. */
public class PopupFragmentTitle extends RelativeLayout {
    private final TextView tvTitle;
    private PTFListener listener;

    public PopupFragmentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView back = new TextView(context);
        back.setText(R.string.popup_back);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClicked();
            }
        });
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // START follows the layout direction, so the back text moves to the right in right-to-left
        // layouts.
        backParams.addRule(ALIGN_PARENT_START);
        addView(back, backParams);

        tvTitle = new TextView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, not on the space beside the back text.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(tvTitle, titleParams);
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    /**
     * Replaces any earlier listener; with null, back clicks are dropped.
     */
    public void setPTFLis(PTFListener listener) {
        this.listener = listener;
    }

    public interface PTFListener {
        void onBackClicked();
    }
}
