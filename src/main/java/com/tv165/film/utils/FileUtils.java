/*
 * Works on plain path strings; getFilePath ends with a separator, so a file name can be appended
 * directly, as in getFilePath() + "130.mp4".
 */
package com.tv165.film.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download folder on external storage and the file work on it.
 */
public class FileUtils {

    /**
     * The download folder, made when missing, ending with a separator.
     */
    public static String getFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "tv165/download");
        // The result of mkdirs is ignored, so the path is returned even if the folders could not
        // be made.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * The names of the files in the folder; empty when it holds none or is missing.
     */
    public static List<String> getFilesAllName(String path) {
        List<String> names = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders inside are skipped, so only regular files are named.
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    /**
     * True when the file existed and was deleted.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // isFile comes first, so folders are never deleted; false covers a missing path and a
        // failed delete alike.
        return file.isFile() && file.delete();
    }
}
