/*
 * Blinks the torch between start and stop by rescheduling a single Handler message that toggles it
 * every interval milliseconds.
 */
package com.solrorex.flash;

import android.os.Handler;
import android.os.Message;

import com.solrorex.core.TorchController;

public class StrobeTimer {

    private boolean running = false;
    private boolean flashOn = false;

    private long interval = 0L;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the timer, so it
     * must be built on a thread with a Looper, and the torch calls run there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (StrobeTimer.this.running) {
                synchronized (StrobeTimer.this) {
                    long delayTime = 0L;
                    // A negative interval falls back to no delay.
                    if (StrobeTimer.this.interval >= 0L) {
                        delayTime = StrobeTimer.this.interval;
                    }

                    // flashOn is false after start, so the first tick turns the torch off and the
                    // next one, interval later, turns it on.
                    if (StrobeTimer.this.flashOn) {
                        TorchController.turnOn();
                    } else {
                        TorchController.turnOff();
                    }

                    //改变flash状态
                    StrobeTimer.this.flashOn = !StrobeTimer.this.flashOn;
                    //发送延迟消息，使handler隔delayTime运行
                    sendMessageDelayed(obtainMessage(1), delayTime);
                }
            }
            super.handleMessage(message);
        }
    };

    public StrobeTimer(long interval) {
        this.interval = interval;
    }

    public void start() {
        running = true;
        flashOn = false;
        //发送启动Handler消息
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Removing the pending message ends the chain; clearing running makes any tick dispatched
     * later skip the toggle and not reschedule.
     */
    public void stop() {
        handler.removeMessages(1);
        running = false;
        flashOn = false;
    }
}
