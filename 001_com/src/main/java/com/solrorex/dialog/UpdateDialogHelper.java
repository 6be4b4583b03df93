/*
 * Shows a platform `AlertDialog` that offers the update described by `config`, reporting its
 * display and the user's choice through `EventReporter`. "Update" also starts the download. When
 * `recordCheck` is set, either button saves the current time as the last update-check time;
 * dismissing the dialog without a button, such as with back, runs neither listener, so nothing is
 * reported or saved.
 */
package com.solrorex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.chestnutwy.R;
import com.solrorex.LTApplication;
import com.solrorex.bean.Config;
import com.solrorex.config.AppPreferences;
import com.solrorex.core.UpdateChecker;
import com.solrorex.report.EventReporter;

public class UpdateDialogHelper {
    public static void showUpdateDialog(final Config config, Context context, final boolean recordCheck) {
        // A null config, a non-activity context or a finishing activity returns silently, before
        // anything is reported.
        if (config == null || !(context instanceof Activity)) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        // A null choice is reported when the dialog is shown, before the user picks a button.
        EventReporter.reportUpdateDialog(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.lt_text_soft_update);
        builder.setMessage(config.updateDescription);
        builder.setPositiveButton(R.string.lt_text_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventReporter.reportUpdateDialog("update");
                UpdateChecker.downloadUpdate(config);
                if (recordCheck) {
                    // The time is written and then saved so it persists; the cancel branch does
                    // the same.
                    AppPreferences.getInstance(LTApplication.getContext()).setLastCheckUpdateTime(System.currentTimeMillis());
                    AppPreferences.getInstance(LTApplication.getContext()).save();
                }
            }
        });
        builder.setNegativeButton(R.string.lt_text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EventReporter.reportUpdateDialog("cancel");
                if (recordCheck) {
                    AppPreferences.getInstance(LTApplication.getContext()).setLastCheckUpdateTime(System.currentTimeMillis());
                    AppPreferences.getInstance(LTApplication.getContext()).save();
                }
            }
        });
        builder.show();
    }
}
