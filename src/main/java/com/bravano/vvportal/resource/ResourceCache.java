package com.bravano.vvportal.resource;

import android.content.res.Resources;
import android.util.SparseArray;

/** The strings a channel page's holders show, read once from the screen's resources. */
public class ResourceCache {
    private final Resources resources;
    /**
     * SparseArray is not synchronized, so share one cache only within one thread.
     */
    private final SparseArray<String> strings = new SparseArray<>();

    public ResourceCache(Resources resources) {
        this.resources = resources;
    }

    public String getString(int id) {
        String s = strings.get(id);
        if (s == null) {
            s = resources.getString(id);
            // Kept as first read, so a change of language needs a new cache built from the new
            // Resources.
            strings.put(id, s);
        }
        return s;
    }

    /** A format string from the cache, filled with the arguments. */
    public String format(int id, Object... args) {
        return String.format(getString(id), args);
    }
}
