/*
 * Stores bitmaps as PNG blobs in a SQLite table keyed by cache key. It serves them to Volley's
 * ImageLoader through getBitmap and putBitmap, which forward to get and put. Each call reaches the
 * database through this helper on the calling thread.
 */
package com.bravano.vvportal.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;

/** The database level of the image cache: PNG bytes by key in image_cache.db. */
public class DbBitmapCache extends SQLiteOpenHelper implements ImageLoader.ImageCache {

    public DbBitmapCache(Context context) {
        super(context, "image_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cache_key is the primary key, so put's replace-on-conflict overwrites an existing entry
        // instead of adding a second row.
        db.execSQL("CREATE TABLE image_cache (cache_key TEXT PRIMARY KEY, url TEXT, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when no row has the key; a blob that BitmapFactory cannot decode also gives
     * null.
     */
    public Bitmap get(String key) {
        try (Cursor c = getReadableDatabase().query("image_cache", new String[]{"data"}, "cache_key = ?",
                new String[]{key}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            byte[] data = c.getBlob(0);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    public void put(String key, Bitmap bitmap, String url) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so 100 only fills the argument; the alpha
        // channel is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("url", url);
        values.put("data", out.toByteArray());
        getWritableDatabase().insertWithOnConflict("image_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // Volley supplies no URL here, so entries stored through this path have a null url column.
        put(key, bitmap, null);
    }
}
