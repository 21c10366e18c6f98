/*
 * Builds a small-card row without images: it passes everything to the small-card holder, sets the
 * pressable argument to true instead of taking it from the caller, and then turns the card
 * binder's image flag off.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.listener.Callback;
import com.bravano.vvportal.listener.CardListener;
import com.bravano.vvportal.listener.DisplayListener;
import com.bravano.vvportal.listener.Loader;
import com.bravano.vvportal.resource.ResourceCache;

/** Compact cards: names only, always pressable. */
public class NormalSmallCompactHolder extends NormalSmallHolder {
    public NormalSmallCompactHolder(View itemView, Activity activity, ResourceCache resources, Callback callback, DisplayListener display,
                                    Loader loader, CardListener cardListener, int columns) {
        // This constructor has no pressable parameter, so every compact row is pressable.
        super(itemView, activity, resources, callback, display, loader, cardListener, columns, true);
        cards.showImages = false;
    }
}
