package com.welvotro.controller;

import android.content.Context;
import android.os.Environment;

import com.welvotro.statlogger.interfaces.LTIStatController;
import com.welvotro.statlogger.sender.StatSendHandler;

import java.io.File;

public class LTStatLogController implements LTIStatController {

    private String mLogPath;

    public LTStatLogController(Context context) {
        String rootPath;
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            rootPath = filesDir.getAbsolutePath();
            mLogPath = rootPath + "/adsstat/";
        } else {
            // If there is no internal files dir and external storage isn't mounted, sdRoot is null
            // and the path begins with the literal text "null".
            String sdRoot = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
            mLogPath = sdRoot + "/.ulinkads/stat/";
        }
    }

    /**
     * Any type other than 1 returns the base log path; 1 selects the "svr/" subdirectory beneath
     * it.
     */
    @Override
    public String getDiskCacheDir(int type) {
        String cacheDir = mLogPath;
        if (type == 1) {
            cacheDir = cacheDir + "svr/";
        }
        return cacheDir;
    }

    @Override
    public long getIntervalTime() {
        // 5 seconds, in milliseconds.
        return 5*1000;
    }

    @Override
    public long getMaxDiskCacheFileSize() {
        // 100 KiB; DiskCache compares it with the size of its whole directory.
        return 100*1024;
    }

    @Override
    public int getMaxMemCacheSize() {
        // 10 KiB of record bytes held in memory before a batch is handed on.
        return 10*1024;
    }

    @Override
    public StatSendHandler getLoggerSender() {
        return new LTStatsLogSender();
    }

    @Override
    public LTStatCodecTool getLoggerCodecTool() {
        return new LTStatCodecTool();
    }

}
