/*
 * Initializer whose init does nothing. release hands a task to ThreadManager that lowers its
 * thread to background priority, calls GmsInfo.getInstance and, when AdUtils.context is set,
 * AdSettings.isTestMode.
 */
package com.ucweb.union.ads.init;

import android.os.Process;

import com.facebook.ads.AdSettings;
import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.base.startup.Initializer;
import com.ucweb.union.base.thread.ThreadManager;
import com.ucweb.union.base.util.GmsInfo;

public final class AdSdkInitializer implements Initializer {
    @Override
    public final void init() {
    }

    @Override
    public final void release() {
        ThreadManager.execute(new Runnable() {
            @Override
            public final void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                GmsInfo.getInstance();
                // Both return values are discarded, so only the side effects of these calls
                // matter.
                if (AdUtils.context != null) {
                    AdSettings.isTestMode(AdUtils.context);
                }
            }
        });
    }
}
