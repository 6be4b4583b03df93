package com.ucweb.union.ads.mediation.control.policy;

/**
 * Per-placement load policy; mode 1 blocks the entries limited by policy. No source sets a mode,
 * so every placement runs with mode 0.
 */
public final class PolicyManager {
    /**
     * Eager singleton, built when the class loads.
     */
    private static final PolicyManager INSTANCE = new PolicyManager();

    private PolicyManager() {
    }

    public static PolicyManager getInstance() {
        return INSTANCE;
    }

    /**
     * placementId is not read here.
     */
    public final int getMode(String placementId) {
        return 0;
    }
}
