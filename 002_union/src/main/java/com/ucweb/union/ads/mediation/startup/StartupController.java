/*
 * Runs SDK startup once as a state machine driven by LoopEvents on an EventBus. start registers
 * the controller and posts the first event. The event handler then steps through states in one
 * loop until work moves to another thread, and adidTask posts the event that resumes it. Every
 * stage's init runs before any release, then statistics are set up in the main process, then the
 * advertising id is resolved, and finally KEY_DONE is set and the listener is told.
 */
package com.ucweb.union.ads.mediation.startup;

import android.content.Context;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.common.holder.ParamsHolder;
import com.ucweb.union.ads.common.location.PrivacyConfig;
import com.ucweb.union.ads.common.statistic.StatisticReporter;
import com.ucweb.union.ads.mediation.settings.AppSettings;
import com.ucweb.union.ads.mediation.statistic.StatisticTask;
import com.ucweb.union.ads.mediation.statistic.UnionPvStat;
import com.ucweb.union.base.app.AppInfo;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.thread.ThreadManager;
import com.ucweb.union.base.executor.SerialExecutor;
import com.ucweb.union.base.service.ServiceLocator;
import com.ucweb.union.base.startup.Initializer;
import com.ucweb.union.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StartupController extends ParamsHolder {
    private final EventBus eventBus;
    private final List<Initializer> stages;
    private final StartupListener listener;

    /**
     * Next state to run; STATE_NONE ends the loop.
     */
    private int state;

    public StartupController(StartupListener listener, EventBus eventBus) {
        this.listener = listener;
        this.eventBus = eventBus;
        this.stages = new ArrayList<>();
    }

    public final void start(Context context, String license, Initializer... stages) {
        // A second start is ignored once startup has finished or while the controller is still
        // registered from an earlier call.
        if ((Boolean) params.params.get(KEY_DONE, false) || eventBus.isRegistered(this)) {
            return;
        }

        // Keeps the application context, which outlives any Activity passed in.
        AdUtils.context = context.getApplicationContext();
        eventBus.register(this);
        params.params.put(KEY_LICENSE, license);
        Collections.addAll(this.stages, stages);
        eventBus.post(new LoopEvent(this, STATE_INITIALIZE, 0));
    }

    public final void onEventBackgroundThread(LoopEvent e) {
        // Ignores LoopEvents posted by other senders on the shared bus.
        if (!e.isSameSender(this)) {
            return;
        }

        // Example: the first event carries STATE_INITIALIZE, which steps through init, release and
        // statistics to STATE_ADID and stops; the STATE_ADID_DONE event from adidTask then leads
        // to STATE_FINISH.
        state = e.nextState;
        boolean keepRun = false;
        // Runs the states one after another until a state hands work off to another thread.
        do {
            int state = this.state;
            // The field is cleared on each pass, so a case that sets no next state ends the loop;
            // the while test reads this field, not the local copy.
            this.state = STATE_NONE;

            switch (state) {
            case STATE_INITIALIZE:
                this.state = STATE_EXECUTE_INIT;
                // continue in a do-while jumps to the loop test, so the next state runs within the
                // same call.
                continue;
            case STATE_ADID_DONE:
                this.state = STATE_FINISH;
                continue;
            case STATE_FINISH:
                params.params.put(KEY_DONE, true);
                listener.onStartupComplete();
                break;

            case STATE_EXECUTE_INIT:
                for (Initializer initializer : stages)
                    initializer.init();
                this.state = STATE_EXECUTE_RELEASE;
                continue;
            case STATE_EXECUTE_RELEASE:
                for (Initializer initializer : stages)
                    initializer.release();
                this.state = STATE_DO_STATISTIC;
                continue;
            case STATE_DO_STATISTIC:
                if (AppInfo.isMainProcess()) {
                    StatisticReporter.INSTANCE.registerInstance("PVBusinessUnion", new UnionPvStat());
                    SerialExecutor.fallbackExecutor.execute(new StatisticTask());
                }
                this.state = STATE_ADID;
                continue;
            case STATE_ADID:
                // keepRun stops the loop here; adidTask resumes startup by posting
                // STATE_ADID_DONE.
                keepRun = true;
                ThreadManager.execute(adidTask);
                break;

            default:
                break;
            }
        }while (!keepRun && state != STATE_NONE);
    }

    private final Runnable adidTask = new Runnable() {
        @Override
        public final void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // A non-empty id cached in the adid preferences file is copied into AppSettings only.
            // Otherwise the id is fetched only when AppSettings has none, and is then also put in
            // params, as an empty string if the fetch returned none.
            String adid = AdUtils.sharedPreferences(SP_ADID, Context.MODE_PRIVATE).getString(PREF_ADID, "");
            if (StringUtil.isEmpty(adid)) {
                if (StringUtil.isEmpty(ServiceLocator.get(AppSettings.class).getAdId())) {
                    adid = PrivacyConfig.getAdvertisingId();
                    params.params.put(KEY_ADID, StringUtil.isEmpty(adid) ? "" : adid);
                    ServiceLocator.get(AppSettings.class).putString(SETTING_ADID, adid);
                }
            } else {
                ServiceLocator.get(AppSettings.class).putString(SETTING_ADID, adid);
            }
            // PrivacyConfig.initialize runs on every path before startup resumes.
            PrivacyConfig.initialize();
            eventBus.post(new LoopEvent(StartupController.this, STATE_ADID_DONE, 0));
        }
    };

    public interface StartupListener {
        void onStartupComplete();
    }

    private static final String SP_ADID = "adid";
    private static final String PREF_ADID = "adid";
    private static final String SETTING_ADID = "key_adid";

    /**
     * Keys into the shared params map.
     */
    private static final int KEY_LICENSE = 1;
    private static final int KEY_DONE = 2;
    private static final int KEY_ADID = 3;

    /**
     * States 1 to 5 are stepped through in order; STATE_ADID_DONE is reached only through the
     * event adidTask posts.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_INITIALIZE = 1;
    private static final int STATE_EXECUTE_INIT = STATE_INITIALIZE + 1;
    private static final int STATE_EXECUTE_RELEASE = STATE_EXECUTE_INIT + 1;
    private static final int STATE_DO_STATISTIC = STATE_EXECUTE_RELEASE + 1;
    private static final int STATE_ADID = STATE_DO_STATISTIC + 1;
    private static final int STATE_ADID_DONE = 10;
    private static final int STATE_FINISH = STATE_ADID_DONE + 1;
}
