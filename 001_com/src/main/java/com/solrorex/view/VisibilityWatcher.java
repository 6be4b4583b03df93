/*
 * Polls a view's impression state once a second through CommonUtils.checkImpression and calls
 * onVisible after two positive checks in a row, then stops polling. cancel removes a pending poll
 * from the handler.
 */
package com.solrorex.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welvotro.common.CommonUtils;

public class VisibilityWatcher {

    private Context context;
    private View view;
    private VisibilityListener listener;
    private Handler handler;
    private VisibilityPoller pollTask;

    private class VisibilityPoller implements Runnable {

        private boolean wasVisible;
        VisibilityWatcher watcher;

        @Override
        public void run() {
            boolean isVisible = CommonUtils.checkImpression(watcher.context, watcher.view);
            // A first visible result only records wasVisible and schedules another check one
            // second later; the second in a row fires the listener.
            if (isVisible && wasVisible) {
                if (watcher.listener != null) {
                    watcher.listener.onVisible();
                }
            } else {
                // A hidden result resets the streak and keeps polling.
                wasVisible = isVisible;
                watcher.handler.postDelayed(this, 1000);
            }
        }
    }

    public void cancel() {
        if (pollTask != null) {
            handler.removeCallbacks(pollTask);
        }
    }

    public interface VisibilityListener {
        void onVisible();
    }
}
