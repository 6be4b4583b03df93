/*
 * Hosts a single fragment, tagged by getFragmentTag, in the default layout's container. On
 * creation it hides every fragment the manager already has, then shows the tagged one if it exists
 * or adds a new one from createFragment with the intent extras as arguments. Back, key-up and
 * key-down events go first to that fragment and reach the activity's own handling only when the
 * fragment does not consume them.
 */
package com.solrorex.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.chestnutwy.R;
import com.solrorex.fragment.base.BaseFragment;

import java.util.List;

public abstract class LTBaseFragmentActivity extends LTBaseActivity {

	/**
	 * Set only when showFragment creates a new fragment; it stays null when an existing tagged
	 * fragment is shown again, for example after recreation.
	 */
	protected Fragment currentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());
		// Runs after setContentView so the container view exists when the fragment is added.
		initFragments(false);
	}

	private void initFragments(boolean allowStateLoss) {
		if(!isFinishing()) {
			FragmentManager fm = getSupportFragmentManager();
			hideAllFragments(fm);
			showFragment(fm, allowStateLoss);
		}
	}

	protected void showFragment(FragmentManager fm, boolean allowStateLoss) {
		String fmTag = getFragmentTag();
		Fragment fragment = fm.findFragmentByTag(fmTag);
		FragmentTransaction transaction = fm.beginTransaction();
		// No tagged fragment means first creation; after recreation the manager already holds it
		// and it is only shown.
		if(fragment == null) {
			currentFragment = createFragment();
			// A null fragment from the subclass closes the activity instead of adding anything.
			if(currentFragment == null) {
				closeWithAnimation();
				return;
			}
			Bundle bundle = getIntentExtras();
			if(bundle != null) {
				currentFragment.setArguments(bundle);
			}
			transaction.add(R.id.lt_container_fragment, currentFragment, fmTag);
		} else {
			transaction.show(fragment);
		}
		if(allowStateLoss) {
			transaction.commitAllowingStateLoss();
		} else {
			transaction.commit();
		}
	}

	protected void hideAllFragments(FragmentManager fm) {
		List<Fragment> existedList = fm.getFragments();
		if(existedList != null && existedList.size() > 0) {
			FragmentTransaction transaction = fm.beginTransaction();
			// Each existing fragment is hidden in one transaction, last to first, and
			// onFragmentHidden is called for each.
			for(int i = existedList.size() - 1; i >= 0; i--) {
				Fragment f = existedList.get(i);
				transaction.hide(f);
				onFragmentHidden(f);
			}
			// Committed allowing state loss, whereas showFragment is called from onCreate with
			// allowStateLoss false.
			transaction.commitAllowingStateLoss();
		}
	}
	
	protected void onFragmentHidden(Fragment fragment) {
		
	}

	@Override
	public void onBackPressed() {
		BaseFragment fragment = findCurrentFragment();
		// If the fragment is absent or does not handle back, LTBaseActivity.onBackPressed runs,
		// which in turn goes through handleBackPress.
		if(fragment == null || !fragment.handleBack(null)) {
			super.onBackPressed();
		}
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		BaseFragment fragment = findCurrentFragment();
		if(fragment != null && fragment.handleKeyUp(keyCode, event)) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		BaseFragment fragment = findCurrentFragment();
		if(fragment != null && fragment.handleKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onViewAction(View v, Bundle args) {
		
	}
	
	protected abstract BaseFragment createFragment();
	
	protected BaseFragment findCurrentFragment() {
		return (BaseFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag());
	}
	
	protected String getFragmentTag() {
		return "fg_default";
	}
	
}
