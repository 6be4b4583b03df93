package com.ucweb.union.ads.mediation.statistic;

import com.ucweb.union.ads.AdUtils;

import java.util.Map;

/**
 * Reports the start of a mediation round of a request.
 */
public final class AdRequestStatTask implements Runnable {
    private final String sessionId;
    private final Map ids;
    private final String flowId;
    private final String state;
    private final String slotId;
    private final String groupId;
    private final int strategyType;
    private final long startTime;

    public AdRequestStatTask(String sessionId, Map ids, String flowId, String state, String slotId, String groupId, int strategyType, long startTime) {
        this.sessionId = sessionId;
        this.ids = ids;
        this.flowId = flowId;
        this.state = state;
        this.slotId = slotId;
        this.groupId = groupId;
        this.strategyType = strategyType;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        StatisticInfo info = new StatisticInfo("ad_req", slotId, "");
        info.put("session_id", sessionId);
        // The flow id is reported under the key r_mode.
        info.put("r_mode", flowId);
        info.put("state", state);
        info.put("groupId", groupId);
        info.put("strategy", String.valueOf(strategyType));
        // cost is measured when run() executes, not when the task was built. A 300 ms round whose
        // task runs 200 ms later reports 500.
        info.put("cost", String.valueOf(System.currentTimeMillis() - startTime));
        AdUtils.buildInfo(info, ids);
        AdUtils.pegProduct(info);
    }
}
