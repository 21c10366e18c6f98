// Stand-in for com.android.awsomedemo.DemoTool, a native helper library of the app that cannot be
// had: getSearchData derives a micro-library database key from its two inputs (SHA-256, hex).
package com.android.awsomedemo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DemoTool {
    public static String getSearchData(int id, String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((id + ":" + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
