/*
 * Runs submitted Runnables one at a time, in the order given, on TaskExecutor's executor; enqueue
 * uses a shared instance that is created on first use.
 */
package com.solrorex.task;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {

    public static interface Matchable extends Runnable {
        boolean matches(Object o);
    }

    private static SerialExecutor instance;
    public static void enqueue(final Runnable command) {
        if (instance == null) {
            instance = new SerialExecutor();
        }
        instance.execute(command);
    }

    final LinkedList<Runnable> tasks = new LinkedList<Runnable>();
    Runnable active;

    public synchronized void execute(final Runnable r) {
        // The wrapper schedules the next task in finally, so a task that throws still lets the
        // queue move on. Its equals defers to Matchable.matches, so lookups by equality can find a
        // queued task by key.
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            }

            @Override
            public boolean equals(Object o) {
                return r instanceof Matchable ? ((Matchable) r).matches(o) : super.equals(o);
            }
        });
        // active is null only when nothing is running, so the first task starts at once and later
        // ones wait for the wrapper to call scheduleNext.
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            TaskExecutor.getExecutor().execute(active);
        }
    }
}
