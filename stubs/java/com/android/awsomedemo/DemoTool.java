// Stand-in for com.android.awsomedemo.DemoTool, a native helper library of the app that cannot be
// had: getSearchData derives a micro-library database key from its two inputs (SHA-256, hex);
// socialEJinx is the keyed transform of encoded server responses (its own inverse: the portal
// server stand-in applies it, ApiParser.requestDecoded undoes it); socialERiven keeps the social keys.
package com.android.awsomedemo;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DemoTool {
    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    static volatile String socialSecret;
    static volatile String socialAppId;
    static volatile String socialKeyLn;

    public static void socialERiven(Context context, String secret, String aid, String keyLn) {
        socialSecret = secret;
        socialAppId = aid;
        socialKeyLn = keyLn;
    }

    /**
     * Reflects each Base64 character of text against a key stream (SHA-256 of the key, chained),
     * so the output stays in the Base64 alphabet and a second call with the same key restores the
     * text. Other characters ('=' padding) pass unchanged.
     */
    public static String socialEJinx(String key, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] stream = md.digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(text.length());
            int n = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                int index = BASE64.indexOf(c);
                if (index < 0) {
                    out.append(c);
                    continue;
                }
                if (n > 0 && n % stream.length == 0) {
                    stream = md.digest(stream);
                }
                out.append(BASE64.charAt((stream[n % stream.length] - index) & 63));
                n++;
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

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
