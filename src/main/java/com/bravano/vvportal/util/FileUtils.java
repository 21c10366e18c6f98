package com.bravano.vvportal.util;

import com.bravano.vvportal.VVPApplication;

import java.io.File;

public class FileUtils {
    /**
     * The database file of one micro library, in the app's files/databases directory (created if
     * missing).
     */
    public static File getDbFile(int libraryId) {
        File dir = new File(VVPApplication.instance.getFilesDir(), "databases");
        dir.mkdirs();
        // For example, library 7 gives files/databases/micro_lib_7.db.
        return new File(dir, "micro_lib_" + libraryId + ".db");
    }
}
