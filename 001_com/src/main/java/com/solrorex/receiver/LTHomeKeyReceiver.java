/*
 * Listens for the system close-dialogs broadcast and forwards home-key and recent-apps presses,
 * told apart by its reason extra, to listeners kept in a static list. A single receiver instance
 * is registered on the first addListener and unregistered when removeListener empties the list. If
 * a broadcast arrives while no instance is held, registrationAllowed is switched off, after which
 * addListener no longer registers and removeListener no longer unregisters.
 */
package com.solrorex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * home键监听
 */
public class LTHomeKeyReceiver extends BroadcastReceiver {

    private static LTHomeKeyReceiver instance;
    private static List<HomeKeyListener> listeners;
    private static boolean registrationAllowed = true;

    protected final String reasonKey;
    protected final String globalActionsReason;
    protected final String recentAppsReason;
    protected final String homeKeyReason;

    private LTHomeKeyReceiver() {
        reasonKey = "reason";
        globalActionsReason = "globalactions";
        recentAppsReason = "recentapps";
        homeKeyReason = "homekey";
    }

    @Override public void onReceive(Context context, Intent intent) {

        // Reaching here with no held instance turns off later registration and unregistration in
        // addListener and removeListener.
        if (instance == null) {
            registrationAllowed = false;
            return;
        }

        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

            String reason = intent.getStringExtra(reasonKey);
            // Reasons other than the home key and recent apps fall through without calling anyone.
            if (reason == null || listeners == null) return;

            if (reason.equals(homeKeyReason)) {

                for (int i = 0; i < listeners.size(); i++) {
                    HomeKeyListener listener = listeners.get(i);
                    if (listener != null) listener.onHomeKey();
                }
            } else if (reason.equals(recentAppsReason)) {

                for (int i = 0; i < listeners.size(); i++) {
                    HomeKeyListener listener = listeners.get(i);
                    if (listener != null) listener.onRecentApps();
                }
            }
        }
    }

    public static void addListener(Context context, HomeKeyListener listener) {

        if (instance == null && registrationAllowed) {
            instance = new LTHomeKeyReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Registered on the given context, so removeListener must be given a context able to
            // unregister this same receiver.
            context.registerReceiver(instance, filter);
        }

        if (listeners == null)
            listeners = new ArrayList<HomeKeyListener>();
        listeners.add(listener);
    }

    public static void removeListener(Context context, HomeKeyListener listener) {

        if (listeners != null) {

            listeners.remove(listener);
            // The list is set to null only once empty; otherwise the method returns early and the
            // receiver stays registered.
            if (listeners.isEmpty()) listeners = null;
            else return;
        }

        // Also reached when the list was already null, so a surplus remove call still unregisters.
        if (instance != null && registrationAllowed) {
            context.unregisterReceiver(instance);
            instance = null;
        }
    }

    public interface HomeKeyListener {
        void onHomeKey();

        void onRecentApps();
    }
}
