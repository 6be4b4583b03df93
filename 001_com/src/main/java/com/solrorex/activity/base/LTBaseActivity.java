/*
 * Base for the app's activities: tracks whether it is resumed, routes back presses, clicks and
 * long clicks through overridable hooks, and pairs launching and finishing with custom
 * transitions. Launch and close both go through applyTransition with spec 2, which picks the open
 * or close animation pair; any other spec passes 0 for both resources. Restored state is handed to
 * onRestoreState after the framework's onCreate.
 */
package com.solrorex.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.chestnutwy.R;

public abstract class LTBaseActivity extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener, BaseActivity {

	/**
	 * True between onResume and onPause, false otherwise.
	 */
	protected boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			onRestoreState(savedInstanceState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		resumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Back reaches the framework only when handleBackPress returns false; the default version
		// closes with animation and returns true, so the framework default runs only if a subclass
		// returns false.
		if (!handleBackPress(null)) {
			super.onBackPressed();
		}
	}

	protected boolean handleBackPress(View backView) {
		closeWithAnimation();
		return true;
	}

	@Override
	public void closeWithAnimation() {
		finishWithAnim(2);
	}

	public void finishWithAnim(int animSpec) {
		// overridePendingTransition takes effect only right after finish() or startActivity(), so
		// the transition is applied after each call.
		finish();
		applyTransition(animSpec, false);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void launchActivity(Class<? extends LTBaseActivity> clazz, Bundle args) {
		launchActivityWithAnim(clazz, 2, args);
	}

	public void launchActivityWithAnim(Class<? extends LTBaseActivity> clazz, int animSpec, Bundle args) {
		Intent intent = new Intent(this.getApplicationContext(), clazz);
		if (args != null) {
			intent.putExtras(args);
		}
		startActivity(intent);
		applyTransition(animSpec, true);
	}

	protected void applyTransition(int animSpec, boolean isOpen) {
		int enterRes = 0;
		int outRes = 0;

		// Only spec 2 has animations; for example finishWithAnim(2) uses the close enter and exit
		// pair, while any other value leaves both ids at 0.
		switch (animSpec) {
		case 2:
			if (isOpen) {
				enterRes = R.anim.lt_activity_open_enter;
				outRes = R.anim.lt_activity_open_exit;
			} else {
				enterRes = R.anim.lt_activity_close_enter;
				outRes = R.anim.lt_activity_close_exit;
			}
			break;
		}

		overridePendingTransition(enterRes, outRes);
	}

	@Override
	public final void onClick(View v) {
		onViewClick(v, null);
	}

	@Override
	public final void onViewClick(View v, Bundle args) {
		onViewAction(v, args);
	}
	
	protected abstract void onViewAction(View v, Bundle args);

	@Override
	public boolean onLongClick(View v) {
		return onViewLongClick(v, null);
	}

	/**
	 * Long clicks run onLongClick, then this, then onViewLongClickDefault, which returns false and
	 * leaves the event unconsumed unless overridden.
	 */
	@Override
	public boolean onViewLongClick(View v, Bundle args) {
		return onViewLongClickDefault(v, args);
	}

	protected boolean onViewLongClickDefault(View v, Bundle args) {
		return false;
	}
	
	protected int getLayoutId() {
		return R.layout.lt_activity_default;
	}
	
	protected final Bundle getIntentExtras() {
		Intent intent = getIntent();
		
		// Null when there is no intent; getExtras itself also returns null when no extras were
		// put.
		return intent != null ? intent.getExtras() : null;
	}
	
	protected void onRestoreState(Bundle savedInstanceState) {
		
	}
}
