package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.config.GlobalConfig;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.util.PackageUtils;

/**
 * Uploads the installed package list when the "applist" flag is on and at least a day has passed
 * since the last upload.
 */
public final class AppListUploadTask implements Runnable {
    @Override
    public void run() {
        try {
            if (ServiceLocator.get(GlobalConfig.class).getBoolean("applist", false)) {
                // A stored time of 0 means no upload yet, so the first run after the flag is
                // enabled always uploads.
                long lastTime = ServiceLocator.get(AppSettings.class).getLong("key_upload_app", 0);
                long now = System.currentTimeMillis();
                // at most once a day
                boolean uploadDue = now - lastTime > 86400000L;
                if (uploadDue) {
                    OtherEVInfo evtInfo = new OtherEVInfo("req", "applist");
                    evtInfo.put("applist", PackageUtils.dumpInstalledPackages());
                    AdUtils.log("Applist", PackageUtils.dumpInstalledPackages());
                    AdUtils.pegDev(evtInfo);
                    // The time is saved only after pegDev returns; an exception before this leaves
                    // it unsaved, so a later run tries again.
                    ServiceLocator.get(AppSettings.class).putLong("key_upload_app", System.currentTimeMillis());
                }
            }
        } catch (Exception ex) {

        }
    }
}
