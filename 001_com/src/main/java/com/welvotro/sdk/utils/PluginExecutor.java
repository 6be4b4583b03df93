/*
 * Provides one shared thread pool for SDK background work. getInstance creates it lazily with core
 * and maximum size taken from POOL_SIZE and keep-alive from KEEP_ALIVE_TIME, over an unbounded
 * queue. setConfig changes those values before creation or adjusts the live pool. onExit shuts the
 * pool down and clears it, so the next getInstance builds a fresh one.
 */
package com.welvotro.sdk.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */
public class PluginExecutor extends ThreadPoolExecutor {
    private static final int MIN_CPU_SIZE = 2;
    private static final int NORMAL_CPU_SIZE = 4;
    private static final int CORE_POOL_SIZE = 3;

    /**
     * 最大线程数量
     */
    private static final int MAX_POOL_SIZE = 6;
    /**
     * Starts at 2 threads and 10 seconds; setConfig changes these stored values only while no pool
     * exists.
     */
    private static int POOL_SIZE = MIN_CPU_SIZE;
    private static int KEEP_ALIVE_TIME = 10;
    private static PluginExecutor mExecutor;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order, for example AsyncTask #1, AsyncTask
            // #2.
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    private PluginExecutor() {
        // Core and maximum sizes are equal and the queue has no bound, so the pool never grows
        // past its core size and extra tasks wait in the queue.
        super(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), sThreadFactory);
    }

    public static PluginExecutor getInstance() {
        if (mExecutor == null) {
            synchronized (PluginExecutor.class) {
                if (mExecutor == null) {
                    mExecutor = new PluginExecutor();
                }
            }
        }
        return mExecutor;
    }

    public static void onExit() {
        if (mExecutor != null) {
            // shutdownNow interrupts running tasks and drops queued ones, such as pending log
            // posts.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /**
     * poolSize is capped at 6. On a live pool the core size and keep-alive change, and the maximum
     * grows to poolSize when that is larger than its built value.
     */
    public static void setConfig(int poolSize, int keepAliveTime) {
        if (poolSize > MAX_POOL_SIZE) {
            poolSize = MAX_POOL_SIZE;
        }
        if (mExecutor != null) {
            if (poolSize > mExecutor.getMaximumPoolSize()) {
                // The maximum is raised before the core size is set, because ThreadPoolExecutor
                // can reject a core size larger than the current maximum.
                mExecutor.setMaximumPoolSize(poolSize);
            }
            mExecutor.setCorePoolSize(poolSize);
            mExecutor.setKeepAliveTime(keepAliveTime, TimeUnit.SECONDS);
        } else {
            // Only the stored values change here; getInstance uses them when it first builds the
            // pool.
            POOL_SIZE = poolSize;
            KEEP_ALIVE_TIME = keepAliveTime;
        }
    }
}
