package com.solrorex.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared background pool; SerialExecutor queues and one-off jobs run on it.
 */
public class TaskExecutor {
    /**
     * A cached pool: idle threads are reused, and a new thread starts whenever all are busy, with
     * no upper limit.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }
}
