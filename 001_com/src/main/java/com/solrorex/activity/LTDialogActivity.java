/*
 * Hosts a dialog described by arguments handed over through LTApplication.takePendingDialogArgs
 * rather than through the intent. Each creation or new intent takes the pending object; if it is a
 * bundle, the serialized creator and callback are read out and passed to DialogHostFragment,
 * otherwise the activity finishes. From creation until destruction it listens for the home and
 * recent-apps keys and finishes on either.
 */
package com.solrorex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrorex.LTApplication;
import com.solrorex.activity.base.LTBaseActivity;
import com.solrorex.dialog.DialogCallback;
import com.solrorex.dialog.DialogCreator;
import com.solrorex.dialog.DialogHostFragment;
import com.solrorex.receiver.LTHomeKeyReceiver;

public class LTDialogActivity extends LTBaseActivity implements LTHomeKeyReceiver.HomeKeyListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance, one that has saved state, finishes at once; no dialog is rebuilt
		// from saved state and the key listener is not added on this path.
		if (savedInstanceState != null) {
			finish();
		} else {
			LTHomeKeyReceiver.addListener(getApplicationContext(), this);
			showDialogFromIntent();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent itself is not read; the dialog comes from whatever arguments are pending
		// at that moment.
		showDialogFromIntent();
	}

	private void showDialogFromIntent() {
		Object pending = LTApplication.takePendingDialogArgs();
		if (pending instanceof Bundle) {
			Bundle args = (Bundle) pending;
			DialogCreator dialogCreator = (DialogCreator) args.getSerializable("PPIDialogCreator");
			DialogCallback dialogCallback = (DialogCallback) args.getSerializable("PPIDialogView");

			// Both serialized entries are removed from the bundle once they have been read.
			args.remove("PPIDialogCreator");
			args.remove("PPIDialogView");
			DialogHostFragment.showDialog(this, dialogCreator, dialogCallback);
		} else {
			this.finish();
		}
	}

	@Override
	protected void onViewAction(View v, Bundle args) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LTHomeKeyReceiver.removeListener(getApplicationContext(), this);
	}

	@Override
	public void onHomeKey() {
		finish();		
	}

	@Override
	public void onRecentApps() {
		finish();
	}
}
