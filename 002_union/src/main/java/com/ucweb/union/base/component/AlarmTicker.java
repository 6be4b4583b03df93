package com.ucweb.union.base.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receivers for the alarms the SDK sets with AlarmManager broadcasts.
 */
public final class AlarmTicker {

    public abstract static class AbstractAlarmReceiver extends BroadcastReceiver {
        public final IntentFilter intentFilter = new IntentFilter();

        /**
         * Public so it can be passed in when the receiver is registered; onReceive checks against
         * the same filter.
         */
        protected AbstractAlarmReceiver(String... actions) {
            for (String action : actions) {
                intentFilter.addAction(action);
            }
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Drops null intents and any action not given to the constructor, so onAlarm runs only
            // for this receiver's own actions.
            if (intent != null && intentFilter.hasAction(intent.getAction())) {
                onAlarm();
            }
        }

        protected abstract void onAlarm();
    }
}
