// Billing stand-in: no payment provider is joined here, so every payment answers unpaid.
package com.bravano.vvportal.fragment.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.bean.SeriesItem;
import com.bravano.vvportal.image.ImageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Pay dialog: cover, title, price, the apply-panel note and, when a series is bought, its sale
 * periods with seriesItem chosen. No payment provider is joined: Pay is a billing stand-in that
 * always answers unpaid; it shows so and reports (buyCode, chosen period, false) to the PayListener.
 * The type, activity, id, price type and item code arguments would go to a payment provider.
 */
public class PayDialogFragment extends DialogFragment {

    private PayListener listener;

    public static PayDialogFragment newInstance(int type, int activityId, int id, int pType, String url, String title, String code, String buyCode, boolean buySeries, ArrayList<SeriesItem> list, SeriesItem seriesItem, String applyPanel, String price) {
        PayDialogFragment fragment = new PayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("buyCode", buyCode);
        bundle.putBoolean("buySeries", buySeries);
        bundle.putSerializable("list", list);
        bundle.putSerializable("seriesItem", seriesItem);
        bundle.putString("applyPanel", applyPanel);
        bundle.putString("price", price);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_dialog, container, false);
        Bundle args = getArguments();
        ImageHelper.loadImage(view.findViewById(R.id.niv_pay_cover), args.getString("url"));
        ((TextView) view.findViewById(R.id.tv_pay_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.tv_pay_price)).setText(getString(R.string.dialog_pay_price, args.getString("price")));

        TextView apply = view.findViewById(R.id.tv_pay_apply);
        // A null or empty note hides the line.
        if (TextUtils.isEmpty(args.getString("applyPanel"))) {
            apply.setVisibility(View.GONE);
        } else {
            apply.setText(args.getString("applyPanel"));
        }

        RadioGroup periods = view.findViewById(R.id.rg_pay_periods);
        ArrayList<SeriesItem> list = (ArrayList<SeriesItem>) args.getSerializable("list");
        SeriesItem chosen = (SeriesItem) args.getSerializable("seriesItem");
        // Periods show only for a series purchase that has a list; otherwise the group is hidden
        // and Pay reports seriesItem as passed.
        if (args.getBoolean("buySeries") && list != null) {
            for (int i = 0; i < list.size(); i++) {
                SeriesItem item = list.get(i);
                RadioButton button = new RadioButton(getActivity());
                // Ids are the list index plus 1, so the first item gets id 1. The Pay handler's
                // greater-than-0 test tells a checked button from none (-1), then subtracts 1 to
                // get the index back.
                button.setId(i + 1);
                button.setText(periodText(item));
                periods.addView(button);
                // Matched by start, end and limitDays rather than by identity, so an equal item
                // that is another object still counts. If several items match, the last one stays
                // checked.
                if (chosen != null && item.startTime == chosen.startTime && item.endTime == chosen.endTime && item.limitDays == chosen.limitDays) {
                    periods.check(button.getId());
                }
            }
        } else {
            periods.setVisibility(View.GONE);
        }

        TextView result = view.findViewById(R.id.tv_pay_result);
        view.findViewById(R.id.btn_pay).setOnClickListener(v -> {
            // With nothing checked, or no periods shown, the passed seriesItem is reported, and it
            // may be null. A checked id only exists when list was non-null.
            SeriesItem period = periods.getCheckedRadioButtonId() > 0 ? list.get(periods.getCheckedRadioButtonId() - 1) : chosen;
            // The billing stand-in: with no payment provider every payment ends unpaid.
            result.setText(R.string.dialog_pay_unpaid);
            result.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onPayResult(args.getString("buyCode"), period, false);
            }
        });
        view.findViewById(R.id.btn_pay_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    /** "N days" for a period counted from the purchase, else its fixed dates. */
    private String periodText(SeriesItem item) {
        // A positive limitDays means a period counted from the purchase; zero or less falls back
        // to the fixed dates.
        if (item.limitDays > 0) {
            return getString(R.string.dialog_pay_days, item.limitDays);
        }
        // Locale.US fixes the digits and pattern; the dates still use the device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // startTime and endTime are epoch seconds, and times 1000 gives milliseconds: 1700000000
        // becomes 1700000000000.
        return getString(R.string.dialog_pay_dates, format.format(new Date(item.startTime * 1000)), format.format(new Date(item.endTime * 1000)));
    }

    public interface PayListener {
        void onPayResult(String buyCode, SeriesItem period, boolean paid);
    }
}
