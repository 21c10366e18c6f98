/*
 * Builds a list dialog that holds only the enabled login ways, always in the order QQ, WeChat,
 * e-mail. Two lists are filled in step, one of names and one of codes, so a tapped row index maps
 * straight to its code. For example, with QQ off, row 0 is WeChat and reports 2.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import cn.touchv.adJBvf.R;

import java.util.ArrayList;

/**
 * Asks how to log in: QQ, WeChat and e-mail, each offered when its flag is set. The chosen way
 * (LOGIN_QQ, LOGIN_WX or LOGIN_EMAIL) goes to the LoginListener and the dialog closes.
 */
public class LoginDialogFragment extends DialogFragment {
    /**
     * These codes are what the listener receives; they are fixed values, not row positions.
     */
    public static final int LOGIN_QQ = 1;
    public static final int LOGIN_WX = 2;
    public static final int LOGIN_EMAIL = 3;

    /**
     * A choice made while this is null still closes the dialog but reports nothing.
     */
    private LoginListener listener;

    public static LoginDialogFragment newInstance(boolean withQQ, boolean withWX, boolean withEmail) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("withQQ", withQQ);
        bundle.putBoolean("withWX", withWX);
        bundle.putBoolean("withEmail", withEmail);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // names and ways grow together, so index i in one always matches index i in the other.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> ways = new ArrayList<>();
        if (args.getBoolean("withQQ")) {
            names.add(getString(R.string.dialog_login_qq));
            ways.add(LOGIN_QQ);
        }
        if (args.getBoolean("withWX")) {
            names.add(getString(R.string.dialog_login_wx));
            ways.add(LOGIN_WX);
        }
        if (args.getBoolean("withEmail")) {
            names.add(getString(R.string.dialog_login_email));
            ways.add(LOGIN_EMAIL);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_login_title)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    if (listener != null) {
                        // which is the row index in names, so ways.get(which) gives that row's
                        // login code.
                        listener.onLoginWayChosen(ways.get(which));
                    }
                })
                .create();
    }

    public interface LoginListener {
        void onLoginWayChosen(int loginWay);
    }
}
