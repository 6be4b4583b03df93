/*
 * execute appends a wrapper to a FIFO queue and starts the chain only when no task is active. Each
 * wrapper, when done, calls scheduleNext, which hands the next queued wrapper to
 * ThreadManager.execute. Serialization therefore comes from this chain, not from a dedicated
 * thread.
 */
package com.ucweb.union.base.executor;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.base.thread.ThreadManager;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs submitted tasks one at a time, in order, on the shared pool. Shutdown and
 * termination are not supported.
 */
public final class SerialExecutor extends AbstractExecutorService {
    /**
     * Three independent instances, each with its own queue, so tasks on different instances can
     * run at the same time.
     */
    public static final SerialExecutor defaultExecutor = new SerialExecutor();
    public static final SerialExecutor backupExecutor = new SerialExecutor();
    public static final SerialExecutor fallbackExecutor = new SerialExecutor();

    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    private Runnable activeTask;

    protected final synchronized void scheduleNext() {
        // An empty queue sets activeTask to null, which is the idle signal the next execute checks
        // before restarting the chain.
        if((activeTask = tasks.poll()) != null){
            ThreadManager.execute(activeTask);
        }
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        return false;
    }

    @Override
    public synchronized void execute(final Runnable command) {
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    if(command != null){
                        command.run();
                    }
                } catch (Throwable e) {
                    // The finally block still schedules the next task. The rethrown error ends in
                    // ThreadManager.execute's wrapper, which swallows it.
                    AdUtils.rethrowAsRuntime(e);
                } finally {
                    scheduleNext();
                }
            }
        });

        if(activeTask == null) scheduleNext();
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public List<Runnable> shutdownNow() {
        return null;
    }
}
