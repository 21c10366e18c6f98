/*
 * Builds a small-card row that also shows each item's description, by reusing the small-card
 * holder unchanged and switching on one flag of its card binder once the parent constructor has
 * run.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.CardListener;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.listener.Loader;
import com.bravano.vvportal.resource.ResourceCache;

/** Small cards that also show each item's description. */
public class NormalSmallAltHolder extends NormalSmallHolder {
    public NormalSmallAltHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display,
                                Loader loader, CardListener cardListener, int columns, boolean pressable) {
        super(itemView, activity, resources, callback, display, loader, cardListener, columns, pressable);
        // Only this text flag differs from NormalSmallHolder; every other argument passes through
        // exactly as given.
        cards.showText = true;
    }
}
