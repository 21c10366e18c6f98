package com.bravano.vvportal.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtils {

    /**
     * Writes the whole stream to path, creating missing parent folders. The caller closes the
     * input stream.
     */
    public static void writeStreamToFile(BufferedInputStream in, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // parent is null for a bare file name, and then nothing is created.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // An existing file is overwritten. The output is closed even when a read or write fails.
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at least as large as
     * the requested size, e.g. 1000x800 for 200x200 gives 4.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Stays 1 when the image is no larger than the request on either side.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Halving first keeps each side at or above the request. For 1000x800 to 200x200:
            // 500/2 and 400/2 still fit, but 500/4 is below 200, so 4.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
