/*
 * Two-level bitmap cache for Volley's ImageLoader, backed by the application's memory cache and
 * database cache. Both getBitmap and putBitmap derive the same key: the URL text from its first
 * "http" onward, passed through PasswordEncoder.encode. Reads try memory first and fall back to
 * the database, and writes go to both stores.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.PasswordEncoder;

public class BitmapCache implements ImageLoader.ImageCache {

    private void cacheBitmap(Bitmap bitmap, String key) {
        VVPApplication.instance.memoryCache.put(key, bitmap);
    }

    private String extractHttpUrl(String s) {
        String result = s;
        if (!s.startsWith("http") && s.contains("http")) {
            int position = s.indexOf("http");
            result = s.substring(position);
        }
        return result;
    }

    @Override
    public Bitmap getBitmap(String origUrl) {
        // The key must be built exactly as in putBitmap, or stored bitmaps would never be found
        // again.
        String key = PasswordEncoder.encode(extractHttpUrl(origUrl));
        /** 先查内存缓存表 */
        Bitmap bitmap = VVPApplication.instance.memoryCache.get(key);

        /** 内存缓存表不存在 */
        if (bitmap == null) {
            bitmap = VVPApplication.instance.dbCache.get(key);
            // A database hit is copied back into memory so the next lookup for this key skips the
            // database.
            if (bitmap != null) {
                /** 数据库缓存表存在 内存表被清理了 */
                cacheBitmap(bitmap,key);
            }
        }

        return bitmap;
    }

    @Override
    public void putBitmap(String origUrl, Bitmap bitmap) {
        try {
            // Null bitmaps are ignored, so neither store ever holds a null entry.
            if (bitmap != null) {

                String key = PasswordEncoder.encode(extractHttpUrl(origUrl));
                VVPApplication.instance.memoryCache.put(key, bitmap);
                // The database also receives the unmodified original URL alongside the key.
                VVPApplication.instance.dbCache.put(key, bitmap, origUrl);
            }
        } catch (Exception e) {
            // Exceptions from either store are logged and not rethrown to the image loader.
            AppLogger.logException(e);
        }
    }
}
