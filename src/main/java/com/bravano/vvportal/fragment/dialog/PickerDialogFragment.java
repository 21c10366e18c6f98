/*
 * Shows a DatePicker in a plain layout instead of a Dialog. Both buttons call popBackStack, so the
 * fragment is expected to be on the back stack; only OK calls the listener.
 */
package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.BaseFragment;

/**
 * Birthday picker shown in the dialog root. OK closes it and reports the picked date (month
 * 1 to 12); the back button closes it without a date.
 */
public class PickerDialogFragment extends BaseFragment {

    private PickerListener listener;

    public static PickerDialogFragment newInstance() {
        return new PickerDialogFragment();
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picker_dialog, container, false);
        DatePicker datePicker = view.findViewById(R.id.dp_picker_date);
        // Caps the picker at the current moment, so a future birthday cannot be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());
        view.findViewById(R.id.btn_picker_ok).setOnClickListener(v -> {
            getFragmentManager().popBackStack();
            if (listener != null) {
                // DatePicker months are zero-based, so +1 turns them into 1 to 12; for example,
                // March is read as 2 and reported as 3. The values are read after the pop is
                // requested, which works because popBackStack runs later.
                listener.onDatePicked(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            }
        });
        view.findViewById(R.id.btn_picker_back).setOnClickListener(v -> getFragmentManager().popBackStack());
        return view;
    }

    public interface PickerListener {
        void onDatePicked(int year, int month, int day);
    }
}
