package com.solrorex.dialog;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.io.Serializable;

/**
 * Callbacks and layout customization for a dialog.
 */
public abstract class DialogCallback implements Serializable {
    /**
     * Fixed so serialized arguments stay readable as the class changes.
     */
    private static final long serialVersionUID = 5600798522443401883L;

    /**
     * Callback for left button click event.
     *
     * @param dialog current showing dialog.
     * @param source source of click event.
     */
    public void onLeftClick(CommonDialog dialog, View source) {
    }

    /**
     * Callback for right button click event.
     *
     * @param dialog current showing dialog.
     * @param source source of click event.
     */
    public void onRightClick(CommonDialog dialog, View source) {
    }

    /**
     * Callback for other click event.
     *
     * @param dialog current showing dialog.
     * @param source source of click event.
     */
    public void onOtherClick(CommonDialog dialog, View source) {
    }

    /**
     * Callback when dialog created.
     *
     * @param activity current parent activity.
     * @param dialog   created dialog.
     */
    public void onCreated(FragmentActivity activity, CommonDialog dialog) {
    }

    /**
     * Callback when dialog shown.
     *
     * @param activity current parent activity.
     * @param dialog   current showing dialog.
     */
    public void onShown(FragmentActivity activity, CommonDialog dialog) {
    }

    /**
     * Callback when dialog dismissed.
     *
     * @param activity current parent activity.
     * @param dialog   current showing dialog.
     */
    public void onDismissed(FragmentActivity activity, DialogInterface dialog) {
    }

    /**
     * Callback for customized you view layout.
     *
     * @param params the view layout params to be applied to the view.
     * @return new view layout params.
     */
    public WindowManager.LayoutParams adjustLayout(WindowManager.LayoutParams params) {
        // The default layout is full width and content height, docked at the bottom of the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;

        return params;
    }

    /**
     * Get a unique identifier of current dialog configuration.
     * This value is used when dialog is show for an existing dialog.
     *
     * @return An unique string identified current dialog config.
     */
    public String getKey() {
        // An empty key never matches in DialogHostFragment.show(), so a new dialog always replaces
        // the old one.
        return "";
    }
}
