/*
 * Answers small lookups against application-wide state: a thumbnail for a URL, read from two image
 * caches in turn, and whether each third-party service has its ids set. The Weixin, QQ, Sina and
 * combined checks compare constant strings, while the Xg check reads two string resources.
 */
package com.bravano.vvportal.helpers;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.util.PasswordEncoder;

public class ConfigChecker {
    public static Bitmap getCachedThumbnail(String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            // The encoded URL is the key in both caches; an empty or null URL skips the lookup and
            // the method returns null.
            String fileName = PasswordEncoder.encode(url);
            Bitmap bt = VVPApplication.instance.primaryImageCache.getBitmap(fileName);

            if (bt != null) {
                bitmap = bt;
            } else {
                // The secondary cache is read only when the primary one misses.
                bt = VVPApplication.instance.secondaryImageCache.getBitmap(fileName);

                if (bt != null) {
                    bitmap = bt;
                }
            }

            if (bitmap != null) {
                // A hit from either cache is rescaled with filtering to 100 by 100 pixels,
                // whatever its original size.
                bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            }
        }

        return bitmap;
    }

    // The configured ids are "-1" (unset), so these checks return false.
    public static boolean isWeixinConfigured() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    public static boolean isQqConfigured() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    public static boolean isBothConfigured() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1") && !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    public static boolean isSinaConfigured() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    public static boolean isXgConfigured() {
        String accessKey = VVPApplication.instance.getString(R.string.xg_access_key);
        String accessId = VVPApplication.instance.getString(R.string.xg_access_id);
        // Both resources must be non-empty and differ from "-1"; if either fails, the check is
        // false.
        return !TextUtils.isEmpty(accessKey) && !accessKey.equals("-1") && !TextUtils.isEmpty(accessId) && !accessId.equals("-1");
    }
}
