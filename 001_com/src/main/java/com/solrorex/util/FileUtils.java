package com.solrorex.util;

import com.welvotro.sdk.ads.common.ImpressionTracker;

public class FileUtils {

    /** Deletes the file or the directory with all it holds; the work is ImpressionTracker.deleteRecursively's. */
    public static boolean deleteRecursively(String path) {
        return ImpressionTracker.deleteRecursively(path);
    }
}
