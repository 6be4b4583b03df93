package com.solrorex.dialog;

import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

/**
 * Creator for dialog.
 */
public abstract class DialogCreator implements Serializable {
    /**
     * Fixed so stored arguments stay readable as the class changes.
     */
    private static final long serialVersionUID = 5959201149243060004L;

    /**
     * Create the dialog.
     *
     * @param activity current parent activity.
     * @return created dialog.
     */
    public abstract CommonDialog createDialog(FragmentActivity activity);

    /**
     * Configure the created dialog.
     *
     * @param dialog created dialog.
     */
    public abstract void bindDialog(CommonDialog dialog);
}
