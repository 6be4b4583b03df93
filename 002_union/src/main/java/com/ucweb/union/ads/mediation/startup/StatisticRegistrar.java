/*
 * Registers stat event classes with StatisticReporter under fixed names when run as a startup
 * Initializer. The main process gets the current classes for two names and other processes get
 * their Legacy variants, while product and NeeBee events use the same classes in every process.
 */
package com.ucweb.union.ads.mediation.startup;

import com.ucweb.union.ads.common.statistic.StatisticReporter;
import com.ucweb.union.ads.mediation.statistic.events.BusinessStatEvent;
import com.ucweb.union.ads.mediation.statistic.events.BusinessStatEventLegacy;
import com.ucweb.union.ads.mediation.statistic.events.NeeBeeStatEvent;
import com.ucweb.union.ads.mediation.statistic.events.ProductStatEvent;
import com.ucweb.union.ads.mediation.statistic.events.WaCheckStatEvent;
import com.ucweb.union.ads.mediation.statistic.events.WaCheckStatEventLegacy;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.startup.Initializer;

/**
 * A module register all stat events.
 */
public final class StatisticRegistrar implements Initializer {
    /**
     * Runs during StartupController's init stage when this registrar is among the stages passed to
     * start.
     */
    @Override
    public final void init() {
        final StatisticReporter reporter = StatisticReporter.INSTANCE;
        // The process check alone decides which class backs EVCoreBusinessMediation and
        // EVCoreWaCheck.
        if (AppInfo.isMainProcess()) {
            /* Register business stats. */
            reporter.registerClass("EVCoreBusinessMediation", BusinessStatEvent.class);
            reporter.registerClass("EVCoreWaCheck", WaCheckStatEvent.class);
        } else {
            reporter.registerClass("EVCoreBusinessMediation", BusinessStatEventLegacy.class);
            reporter.registerClass("EVCoreWaCheck", WaCheckStatEventLegacy.class);
        }

        /* Register ad product stats. */
        reporter.registerClass("EVCoreProductMediation", ProductStatEvent.class);
        reporter.registerClass("EVCoreNeeBee", NeeBeeStatEvent.class);
    }

    /**
     * release does nothing, so the registrations made in init stay in place.
     */
    @Override
    public final void release() {
        // nothing to do.
    }
}
