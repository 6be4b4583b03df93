/*
 * One-shot receiver that waits for Wi-Fi to reach the enabled state, then reads the MAC address
 * from the given WifiManager and hands it to the callback, or reports failure when it is null. It
 * unregisters itself from the delivering context after that first enabled event, so it must have
 * been registered for Wi-Fi state changes on a context able to unregister it.
 */
package com.solrorex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class LTWifiStateReceiver extends BroadcastReceiver {
    private WifiManager wifiManager;
    public MacAddressCallback callback;

    public LTWifiStateReceiver(WifiManager manager, MacAddressCallback callback) {
        wifiManager = manager;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra defaults to 0, which differs from WIFI_STATE_ENABLED, so the event
            // is ignored.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiInfo info = wifiManager.getConnectionInfo();
                    String macAddress = info.getMacAddress();
                    if (macAddress == null) {
                        callback.onFailure();
                    } else {
                        callback.onMacAddress(macAddress);
                    }

                    // Other states leave the receiver registered and waiting.
                    context.unregisterReceiver(this);
                    break;
            }
        }
    }

    public interface MacAddressCallback {
        void onMacAddress(String address);

        void onFailure();
    }
}
