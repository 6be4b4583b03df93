/*
 * Fires a TimeoutListener again and again on the main thread, every timeoutMillis, until
 * cancelled. start and cancel change running and task only inside the supplied SerialExecutor, and
 * the Ticker also reposts itself through it, so setExecutor must be called before start. After
 * each timeout the Ticker reschedules itself only while task is still set, so cancel, which sets
 * task to null, ends the cycle.
 */
package com.solrorex.task;

import android.os.Handler;
import android.os.Looper;

public class IdleTimer {
    private Handler handler;
    private TimeoutListener listener;
    private Ticker task;

    private SerialExecutor executor;
    /**
     * The 60-second default is replaced by the constructor argument.
     */
    private long timeoutMillis = 60 * 1000;
    boolean running = false;

    public IdleTimer(long intervalMillis) {
        handler = new Handler(Looper.getMainLooper());
        timeoutMillis = intervalMillis;
    }

    class Ticker implements Runnable {

        private long delay;

        public Ticker(long intervalMillis) {
            delay = intervalMillis;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onTimeout();
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (task != null) {
                        handler.postDelayed(task, delay);
                    }
                }
            });
        }
    }

    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A second start while running is ignored, and starting again after cancel creates
                // a new Ticker.
                if (!running) {
                    running = true;
                    if (task == null) {
                        task = new Ticker(timeoutMillis);
                    } else {
                        handler.removeCallbacks(task);
                    }
                    handler.postDelayed(task, timeoutMillis);
                }
            }
        });
    }

    public void cancel() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(task);
                running = false;
                task = null;
            }
        });
    }

    public void setListener(TimeoutListener l) {
        listener = l;
    }

    public void setExecutor(SerialExecutor e) {
        executor = e;
    }

    public interface TimeoutListener {
        void onTimeout();
    }
}
