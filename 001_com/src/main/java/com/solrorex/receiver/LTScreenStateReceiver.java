package com.solrorex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕状态监听: screen on, screen off and unlock.
 */
public class LTScreenStateReceiver extends BroadcastReceiver {

    /**
     * This static state is shared by all callers, and register, unregister and onReceive touch it
     * without locking.
     */
    private static LTScreenStateReceiver instance;
    private static List<ScreenStateListener> listeners;

    @Override public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action == null || listeners == null) return;

        for (int i = 0; i < listeners.size(); i++) {
            ScreenStateListener listener = listeners.get(i);
            if (listener == null) continue;
            if (Intent.ACTION_SCREEN_ON.equals(action)) listener.onScreenOn();
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) listener.onScreenOff();
            else if (Intent.ACTION_USER_PRESENT.equals(action)) listener.onScreenUnlock();
        }
    }

    /**
     * The receiver is registered with the first listener and unregistered with the last.
     */
    public static void register(Context context, ScreenStateListener listener) {

        if (instance == null) {
            instance = new LTScreenStateReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Context.unregisterReceiver throws IllegalArgumentException if the context given to
            // unregister never registered this receiver.
            context.registerReceiver(instance, filter);
        }

        if (listeners == null)
            listeners = new ArrayList<ScreenStateListener>();
        // Adding the same listener twice means it is called twice per event and needs two
        // unregister calls.
        listeners.add(listener);
    }

    public static void unregister(Context context, ScreenStateListener listener) {

        // If listeners is already null, a receiver that is still registered is unregistered
        // anyway.
        if (listeners != null) {
            listeners.remove(listener);
            if (!listeners.isEmpty()) return;
            listeners = null;
        }

        if (instance != null) {
            context.unregisterReceiver(instance);
            instance = null;
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onScreenUnlock();
    }
}
