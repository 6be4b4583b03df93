/*
 * Picks which screen fragment to host from an integer extra in the launching intent, mapping 1, 2
 * and 3 to the about, feedback and setting fragments. Any other id, including a missing extra,
 * yields null, which makes the base class close the activity instead of showing anything.
 */
package com.solrorex.activity;

import android.content.Intent;

import com.solrorex.activity.base.LTBaseFragmentActivity;
import com.solrorex.fragment.AboutFragment;
import com.solrorex.fragment.FeedbackFragment;
import com.solrorex.fragment.SettingFragment;
import com.solrorex.fragment.base.BaseFragment;

/**
 * 默认的Fragment容器Activity
 */
public class LTDefaultFragmentActivity extends LTBaseFragmentActivity {

	@Override
	protected BaseFragment createFragment() {
		int fragmentId = getFragmentId();
		BaseFragment fragment = null;
		switch (fragmentId) {
		case 1:
			fragment = new AboutFragment();
			break;
		case 2:
			fragment = new FeedbackFragment();
			break;
		case 3:
			fragment = new SettingFragment();
			break;
		}
		
		return fragment;
	}

	protected int getFragmentId() {
		Intent intent = getIntent();
		// -1 is the fallback when there is no intent or no extra, and it matches no case in
		// createFragment.
		int fragmentId = -1;
		if(intent != null) {
			fragmentId = intent.getIntExtra("key_fragment_id", -1);
		}
		
		return fragmentId;
	}

}
