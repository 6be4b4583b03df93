/*
 * Runs a repeating 18-step torch pattern on its own daemon thread until cancel is called or the
 * thread is interrupted.
 */
package com.solrorex.flash;

import com.solrorex.core.TorchController;

public class StrobeThread extends Thread {

    private boolean running = true;

    public StrobeThread() {
        setDaemon(true);
    }

    public void cancel() {
        running = false;
    }

    @Override
    public void run() {
        super.run();

        try {
            int i = 0;
            // cancel is seen only at the next check, so the loop can finish one more sleep; an
            // interrupt ends it at once and leaves the torch in its last state.
            while (running) {
                // Even steps turn the torch off and odd steps on; the sleeps make steps 1 to 5 and
                // 13 to 17 on for 200 ms and 7 to 11 on for 400 ms, giving three short, three
                // long, three short flashes, with 500 ms gaps at 6 and 12 and a 600 ms gap at 0,
                // 5.2 s per cycle.
                i = i % 18;
                if (i % 2 == 0) {
                    TorchController.turnOff();
                } else {
                    TorchController.turnOn();
                }
                if (i == 0) {
                    sleep(600L);
                } else {
                    switch (i) {
                        default:
                            sleep(200L);
                            break;
                        case 7:
                        case 9:
                        case 11:
                            sleep(400L);
                            break;
                        case 6:
                        case 12:
                            sleep(500L);
                            break;
                    }
                }
                i++;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
