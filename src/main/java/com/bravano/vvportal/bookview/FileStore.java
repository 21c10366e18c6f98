package com.bravano.vvportal.bookview;

import com.bravano.vvportal.VVPApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Small files of the app: writing text files, and dropping what is cached from them. */
public class FileStore {

    /** Writes the text to the file (UTF-8), replacing it and creating its folders. */
    public static void write(String content, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists. parent is null for a bare file name, and no folder is made.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // FileOutputStream truncates an existing file, so old content is replaced, not appended
        // to. A null content throws before anything is written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Drops the images held in memory, so changed ones (a new member logo) are loaded again. */
    public static void refresh() {
        // With no memory cache there is nothing to drop.
        if (VVPApplication.instance.memoryCache != null) {
            VVPApplication.instance.memoryCache.evictAll();
        }
    }
}
