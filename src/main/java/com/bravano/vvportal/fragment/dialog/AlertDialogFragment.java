/*
 * Every setting lives in the fragment's argument Bundle, which the factory creates and setExtras,
 * setFirst, onCreateDialog and onClick all share. A factory must run before setExtras or setFirst,
 * since both write into that Bundle. The Bundle then reaches the listener as the clicked button's
 * view tag.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Alert with a title and message and up to three buttons; a button whose text is null is left out.
 * A click dismisses the dialog and goes to the AlertListener with the dialog's tag and the clicked
 * button, whose view tag holds the dialog's arguments (texts, setExtras values, setFirst flag).
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * A plain field, not part of the arguments; while it is null, onClick returns at once and the
     * button press reports nothing.
     */
    private AlertListener listener;

    public static AlertDialogFragment newInstance(String tag, String title, String message, String negativeText, String positiveText, boolean cancelable, boolean cancelOnTouchOutside) {
        // This is the two-button form: the neutral text is null, so onCreateDialog never adds that
        // button.
        return newConfirmInstance(tag, title, message, negativeText, null, positiveText, cancelable, cancelOnTouchOutside);
    }

    public static AlertDialogFragment newConfirmInstance(String tag, String title, String message, String negativeText, String neutralText, String positiveText, boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("negative", negativeText);
        bundle.putString("neutral", neutralText);
        bundle.putString("positive", positiveText);
        // Stored here and applied later to the built dialog, whereas cancelable is set on the
        // fragment itself straight away.
        bundle.putBoolean("cancelOnTouchOutside", cancelOnTouchOutside);
        fragment.setArguments(bundle);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setListener(AlertListener listener) {
        this.listener = listener;
    }

    /**
     * Adds to the Bundle made by the factory, so it needs one of the factories to have run first;
     * these values reach the listener only through the clicked button's tag.
     */
    public void setExtras(String sourceTag, String code, int position, String from) {
        Bundle bundle = getArguments();
        bundle.putString("sourceTag", sourceTag);
        bundle.putString("code", code);
        bundle.putInt("position", position);
        bundle.putString("from", from);
    }

    public void setFirst(boolean first) {
        getArguments().putBoolean("first", first);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        // A button is added only when its text is non-null, and each added button uses this
        // fragment as its click handler.
        if (args.getString("negative") != null) {
            builder.setNegativeButton(args.getString("negative"), this);
        }
        if (args.getString("neutral") != null) {
            builder.setNeutralButton(args.getString("neutral"), this);
        }
        if (args.getString("positive") != null) {
            builder.setPositiveButton(args.getString("positive"), this);
        }
        AlertDialog dialog = builder.create();
        // Applied to the created dialog rather than through the builder, reading the flag stored
        // by the factory.
        dialog.setCanceledOnTouchOutside(args.getBoolean("cancelOnTouchOutside"));
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener == null) {
            return;
        }
        // which is one of the BUTTON_* constants, so getButton returns the view that was tapped.
        View button = ((AlertDialog) dialog).getButton(which);
        // The whole arguments Bundle goes on the view, so the listener can read code, position,
        // first and the rest without a reference to this fragment.
        button.setTag(getArguments());
        String tag = getArguments().getString("tag");
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onPositiveClick(tag, button);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            listener.onNegativeClick(tag, button);
        } else {
            listener.onNeutralClick(tag, button);
        }
    }

    public interface AlertListener {
        void onNegativeClick(String tag, View view);

        void onPositiveClick(String tag, View view);

        void onNeutralClick(String tag, View view);
    }
}
