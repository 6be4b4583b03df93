package com.solrorex.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrorex.config.AppPreferences;
import com.solrorex.core.UpdateChecker;

/**
 * 下载完成监听: installs the update that UpdateChecker downloaded, or deletes it.
 */
public class LTDownloadReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {

        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) return;

        // -1 is returned when the extra is missing, so that case never matches a stored id.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // Only the download this app started.
        if (id != -1 && id == AppPreferences.getInstance(context.getApplicationContext()).getDownloadId()) {
            UpdateChecker.cleanDownload(id);
        }
    }
}
