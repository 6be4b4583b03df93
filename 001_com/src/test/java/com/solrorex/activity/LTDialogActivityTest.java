package com.solrorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.chestnutwy.R;
import com.solrorex.LTApplication;
import com.solrorex.dialog.CommonDialog;
import com.solrorex.dialog.DialogCallback;
import com.solrorex.dialog.DialogCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import java.util.ArrayList;
import java.util.List;

/** A CommonDialog shown through LTDialogActivity, its buttons reaching the callback. */
@RunWith(RobolectricTestRunner.class)
public class LTDialogActivityTest {
    /**
     * Static so the nested creator and callback can record into it. It outlives each test, so the
     * test clears it first.
     */
    static final List<String> calls = new ArrayList<>();

    static class Creator extends DialogCreator {
        @Override
        public CommonDialog createDialog(FragmentActivity activity) {
            return new CommonDialog(activity) {
                @Override
                public CharSequence getTitleText() {
                    return "Turn the torch off?";
                }

                @Override
                public int getLeftButtonResId() {
                    return R.string.lt_text_cancel;
                }

                @Override
                public int getRightButtonResId() {
                    return R.string.lt_text_ok;
                }
            };
        }

        @Override
        public void bindDialog(CommonDialog dialog) {
        }
    }

    static class Callback extends DialogCallback {
        @Override
        public void onLeftClick(CommonDialog dialog, View source) {
            calls.add("left");
        }

        @Override
        public void onRightClick(CommonDialog dialog, View source) {
            calls.add("right");
            // This dismiss is what produces onDismissed, the third recorded call, and lets the
            // activity finish.
            dialog.dismiss();
        }

        @Override
        public void onDismissed(FragmentActivity activity, DialogInterface dialog) {
            calls.add("dismissed");
        }
    }

    @Test
    public void dialogButtonsReachTheCallback() {
        calls.clear();
        Creator creator = new Creator();
        Callback callback = new Callback();
        // showDialog only starts LTDialogActivity; the test then builds that activity itself from
        // the recorded intent.
        LTApplication.showDialog(creator, callback);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LTDialogActivity.class.getName(), intent.getComponent().getClassName());
        LTDialogActivity activity = Robolectric.buildActivity(LTDialogActivity.class, intent).setup().get();
        // Lets any dialog work the activity posted to the main looper run before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Turn the torch off?", ((TextView) dialog.findViewById(R.id.pp_dialog_tv_title)).getText().toString());
        // Left only records. Right records and dismisses, so these two clicks alone yield left,
        // right, dismissed and the finishing activity.
        dialog.findViewById(R.id.pp_dialog_btn_left).performClick();
        dialog.findViewById(R.id.pp_dialog_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[left, right, dismissed]", calls.toString());
        assertTrue(activity.isFinishing());
    }
}
