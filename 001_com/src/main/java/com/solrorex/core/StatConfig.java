/*
 * Supplies settings to the stat recorder: a byte transform (XorCipher), an uploader
 * (ResultDecoder), a cache directory and three numeric limits. Each call to a listener getter
 * returns a new instance.
 */
package com.solrorex.core;

import android.content.Context;

import com.solrorex.stat.record.ContentListener;
import com.solrorex.stat.record.StatRecord;
import com.solrorex.stat.sender.CompressListener;
import com.solrorex.util.StorageUtils;

import java.io.File;

public class StatConfig implements StatRecord {

    private String basePath;

    public StatConfig(Context context) {
        File file = context.getFilesDir();
        // When the app files directory is unavailable, the cache falls back to a hidden folder
        // under StorageUtils' storage root. Both paths end with a slash.
        if (file == null) {
            basePath = StorageUtils.getStorageRoot() + "/.lizi/stat/";
        } else {
            basePath = file.getAbsolutePath() + "/stat/";
        }
    }

    @Override
    public ContentListener getContentListener() {
        return new XorCipher();
    }

    @Override
    public CompressListener getUploader() {
        return new ResultDecoder();
    }

    @Override
    public int getBatchThreshold() {
        // 1024 * 10 = 10240.
        return 1024 * 10;
    }

    @Override
    public String getCacheDir() {
        return basePath;
    }

    @Override
    public long getMaxCacheDirSize() {
        // 1024 * 100 = 102400, ten times the batch threshold.
        return 1024 * 100;
    }

    @Override
    public long getRetryInterval() {
        // 1000 * 5 = 5000.
        return 1000 * 5;
    }
}
