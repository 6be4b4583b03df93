package com.solrorex.util;

import android.widget.Toast;

import com.solrorex.LTApplication;

public class ToastUtils {

    /** Shows a short toast of the string on the main thread; callable from any thread. */
    public static void showToast(final int resId) {
        // The toast is made inside the posted runnable, never on the calling thread; resId is
        // final so the runnable can capture it.
        LTApplication.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LTApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
