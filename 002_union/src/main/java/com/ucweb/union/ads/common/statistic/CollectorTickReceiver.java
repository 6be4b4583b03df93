/*
 * Alarm receiver that posts a RegisterEvent on the owning Collector's event bus when the write
 * alarm fires; Collector then flushes the keys awaiting a file write.
 */
package com.ucweb.union.ads.common.statistic;

import com.ucweb.union.base.component.AlarmTicker;

final class CollectorTickReceiver extends
        AlarmTicker.AbstractAlarmReceiver {

    private Collector collector;

    CollectorTickReceiver(Collector collector, String... filterActions) {
        super(filterActions);
        this.collector = collector;
    }

    @Override
    protected final void onAlarm() {
        Collector.RegisterEvent event = new Collector.RegisterEvent();
        this.collector.eventBus.post(event);
    }
}
