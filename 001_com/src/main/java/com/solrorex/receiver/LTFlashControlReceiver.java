/*
 * Handles a broadcast whose action and string extra ask to switch the torch on or off: on open it
 * launches an app by package name, turns the torch on and calls onFlashOpen on each registered
 * listener; on close it turns the torch off and calls onFlashClose. Listeners live in a static
 * list shared by every receiver instance, filled by addListener and drained by removeListener.
 */
package com.solrorex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrorex.LTApplication;
import com.solrorex.core.TorchController;
import com.solrorex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LTFlashControlReceiver extends BroadcastReceiver {

    private static List<FlashListener> listeners;

    @Override public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Other actions and a missing value extra are ignored, and any value other than the two
        // matched below does nothing.
        if (action != null && action.equals("com.solrorex.receiver.LTFlashControlReceiver")) {

            String value = intent.getStringExtra("key_flash_control");
            if (value != null) {

                if (value.equals("flash_open")) {

                    AppUtils.launchApp(LTApplication.getInstance(), "com.chestnutwy");
                    TorchController.turnOn();
                    if (listeners != null && listeners.size() > 0) {
                        // Null entries, which addListener accepts, are skipped during dispatch.
                        for (int i = 0; i < listeners.size(); i++) {
                            FlashListener listener = listeners.get(i);
                            if (listener != null) listener.onFlashOpen();
                        }
                    }

                } else if (value.equals("flash_close")) {

                    TorchController.turnOff();
                    if (listeners != null && listeners.size() > 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            FlashListener listener = listeners.get(i);
                            if (listener != null) listener.onFlashClose();
                        }
                    }
                }
            }
        }
    }

    /**
     * Listeners are kept in a static list until removeListener; duplicates are called once per add.
     */
    public static void addListener(Context context, FlashListener listener) {

        if (listeners == null)
            listeners = new ArrayList<FlashListener>();
        listeners.add(listener);
    }

    public static void removeListener(Context context, FlashListener listener) {

        // List.remove drops only the first matching entry, so a listener added twice must be
        // removed twice.
        if (listeners != null)
            listeners.remove(listener);
    }

    public interface FlashListener {
        void onFlashOpen();

        void onFlashClose();
    }
}
