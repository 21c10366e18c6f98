/*
 * Hashes text with SHA-256 and returns the digest as 64 lower-case hex characters.
 */
package com.bravano.vvportal.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashTool {
    /** SHA-256 of the text's UTF-8 bytes, as lower-case hex. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x keeps leading zeros and prints the byte as unsigned, e.g. byte -1 gives ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so this path is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }
}
