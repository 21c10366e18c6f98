/*
 * Implements the three AlertListener button callbacks with empty bodies, so a dialog given this
 * listener ignores all its clicks.
 */
package com.bravano.vvportal.listener;

import android.view.View;

import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;

public class NoOpImageListener implements AlertDialogFragment.AlertListener {
    @Override
    public void onNegativeClick(String s, View view) {
    }

    @Override
    public void onPositiveClick(String s, View view) {
    }

    @Override
    public void onNeutralClick(String s, View view) {
    }
}
