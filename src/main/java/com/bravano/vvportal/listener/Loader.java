package com.bravano.vvportal.listener;

import com.android.volley.toolbox.NetworkImageView;

/** Loads a card's image; the screen decides how. */
public interface Loader {
    /**
     * Each screen supplies its own way of putting the url's image into the view.
     */
    void load(NetworkImageView view, String url);
}
