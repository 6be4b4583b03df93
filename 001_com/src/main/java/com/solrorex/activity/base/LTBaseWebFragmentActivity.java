/*
 * Fragment host whose fragment is a WebFragment; activity results are forwarded to the fragment it
 * created, and only when none was created does the activity's own handling run.
 */
package com.solrorex.activity.base;

import android.content.Intent;

import com.solrorex.fragment.base.BaseFragment;
import com.solrorex.fragment.base.WebFragment;

public class LTBaseWebFragmentActivity extends LTBaseFragmentActivity {

	@Override
	protected BaseFragment createFragment() {
		return new WebFragment();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
