package com.bravano.vvportal.util;

import android.content.Context;

import com.bravano.vvportal.VVPApplication;

import java.io.File;

/** Where the app keeps its key file and the backup of it. */
public class PathTool {
    private static final String KEY_FILE = "vv.key";

    public static String keyFilePath() {
        return new File(VVPApplication.instance.getFilesDir(), KEY_FILE).getPath();
    }

    public static String backupKeyFilePath() {
        // Same file name as the key file, in a separate private directory that getDir creates when
        // missing.
        return new File(VVPApplication.instance.getDir("backup", Context.MODE_PRIVATE), KEY_FILE).getPath();
    }
}
