/*
 * Sticky, unbound service that acts on start intents by a numeric key_remote_id: 1 reports a
 * serialized crash with its thread name, 2 sends a log string, 3 starts or stops a ShakeDetector.
 * The detector is the only state held across commands, and onDestroy stops it.
 */
package com.solrorex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrorex.flash.ShakeDetector;
import com.solrorex.report.ReportManager;
import com.solrorex.util.ExceptionReporter;

public class LTRemoteIntentService extends Service {

    private ShakeDetector shakeDetector;

    @Override public void onCreate() {
        super.onCreate();
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as a sticky restart delivers, does nothing but keep the service sticky.
        if (intent == null) return Service.START_STICKY;
        // A missing id gives -1, which falls to the default branch and is ignored.
        int remoteId = intent.getIntExtra("key_remote_id", -1);

        switch (remoteId) {

            case 1:

                String threadName = intent.getStringExtra("key_crash_thread_name");
                // A missing extra yields null here; an extra that is not a Throwable makes the
                // cast throw.
                Throwable throwable = (Throwable) intent.getSerializableExtra("key_crash");
                ExceptionReporter.report(threadName, throwable, (byte) 1);
                break;

            case 2:

                String log = intent.getStringExtra("key_log_stat");
                ReportManager.sendPlain(log);
                break;

            case 3:

                // A missing flag counts as a request to disable.
                boolean enable = intent.getBooleanExtra("key_need_shake_enable", false);
                if (enable) {

                    // Enabling again stops the detector already held before making a new one.
                    if (shakeDetector != null) {
                        shakeDetector.stop();
                    }
                    shakeDetector = new ShakeDetector();
                    shakeDetector.start();

                } else {

                    if (shakeDetector != null) {
                        shakeDetector.stop();
                        // Cleared so a later disable or onDestroy does not stop the same detector
                        // again.
                        shakeDetector = null;
                    }
                }
                break;

            default:
                break;
        }

        return Service.START_STICKY;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (shakeDetector != null) {
            shakeDetector.stop();
            shakeDetector = null;
        }
    }
}
