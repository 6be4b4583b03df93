/*
 * Main launcher screen that hosts the torch fragment, reports start-up and the stored shake
 * setting, applies that setting, and after a 10 second delay flushes stored crash reports. Back
 * presses use a two-step exit: the first shows a hint toast and arms a flag that a posted task
 * clears after 2 seconds. A second press within that window finishes the activity, turns off and
 * releases the torch, flushes stats and tells the crash reporter the app went to the background.
 */
package com.solrorex.activity;

import android.os.Bundle;
import android.view.View;

import com.chestnutwy.R;
import com.solrorex.LTApplication;
import com.solrorex.activity.base.LTBaseFragmentActivity;
import com.solrorex.crash.CrashReporter;
import com.solrorex.fragment.TorchFragment;
import com.solrorex.fragment.base.BaseFragment;
import com.solrorex.config.AppPreferences;
import com.solrorex.report.EventReporter;
import com.solrorex.stat.StatLogger;
import com.solrorex.core.TorchController;
import com.solrorex.util.ToastUtils;

public class LTMainActivity extends LTBaseFragmentActivity {

	/**
	 * Set by the first back press and cleared by exitResetTask; while true, the next back press
	 * exits.
	 */
	protected boolean exitPressed = false;
	private Runnable exitResetTask = new Runnable() {

		@Override
		public void run() {
			exitPressed = false;
		}
	};

	@Override
	protected BaseFragment createFragment() {
		return new TorchFragment();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventReporter.reportStartClient();
		
		boolean open = AppPreferences.getInstance(LTApplication.getContext()).isNeedOpenShake();
		
		EventReporter.reportOpenStatus(open);
		
		// The preference is reported first, then applied through LTApplication.
		LTApplication.setShakeEnabled(open);
		
		scheduleDelayedInit();
	}

	private void scheduleDelayedInit() {
		LTApplication.postDelayed(new Runnable() {

			@Override
			public void run() {
				CrashReporter.getInstance().flushCrashes();
			}
		}, 10 * 1000);
	}

	
	@Override
	protected boolean handleBackPress(View backView) {
		
		// Back is always reported as handled, so the framework's default back action never runs
		// here; only exitApp closes the screen.
		if(!isFinishing()) {
			if(!exitPressed) {
				showExitHint();
			} else {
				exitApp();
			}
		}
		
		return true;
	}
	
	private void showExitHint() {
		ToastUtils.showToast(R.string.lt_hint_home_back_click_exit_process);
		exitPressed = true;
		LTApplication.postDelayed(exitResetTask, 2000);
	}
	
	protected void exitApp() {
		finish();
		// Cleanup runs after finish() has been requested; any exception from it is printed and
		// swallowed, so the activity still closes.
		try {
			TorchController.turnOff();
			TorchController.release();
			StatLogger.flush();
			CrashReporter.getInstance().onBackground();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
