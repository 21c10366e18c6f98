package com.bravano.vvportal.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;

public class IoUtils {

    /** Closes a stream or reader, ignoring null and any IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // A failure to close is dropped, so this is only fit where nothing is left to
                // save.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** An HttpURLConnection is not Closeable: it is disconnected instead. */
    public static void closeQuietly(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
