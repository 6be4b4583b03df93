package com.ucweb.union.base.thread;

/**
 * Number of processor cores, as the runtime reports it.
 */
final class CpuInfo {

    static int getCoreCount() {
        // The value can change while the process runs, so it is read again on every call.
        return Runtime.getRuntime().availableProcessors();
    }
}
