/*
 * Keeps Volley's decoded images in an LRU cache and evicts the least recently used bitmaps once
 * their summed kilobytes exceed maxKb.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** The in-memory level of the image cache, sized in kilobytes of bitmap data. */
public class MemoryBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public MemoryBitmapCache(int maxKb) {
        super(maxKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Rounds down to kilobytes but counts at least one unit, so a 600-byte bitmap (600 / 1024
        // = 0) still takes capacity.
        return Math.max(1, bitmap.getByteCount() / 1024);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
