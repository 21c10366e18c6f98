package com.bravano.vvportal.core;

import java.io.IOException;
import java.util.Base64;

/** Second step of decoding a server response: its Base64 text to the deflated bytes. */
public class ResponseDecoder {
    public static byte[] decode(String text) throws IOException {
        try {
            // trim drops surrounding whitespace, which the basic decoder would reject. Empty text
            // gives an empty array.
            return Base64.getDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new IOException("response is not Base64", e);
        }
    }
}
