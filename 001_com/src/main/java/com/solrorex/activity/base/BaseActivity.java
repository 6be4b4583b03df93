/*
 * Contract LTBaseActivity implements: click and long-click dispatch with argument bundles,
 * launching and animated closing of screens, and finish and window access.
 */
package com.solrorex.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

public interface BaseActivity {

	void onViewClick(View v, Bundle args);

	void launchActivity(Class<? extends LTBaseActivity> clazz, Bundle args);
	
	void closeWithAnimation();

	boolean onViewLongClick(View v, Bundle args);
	
	void finish();
	
	Window getWindow();
}
