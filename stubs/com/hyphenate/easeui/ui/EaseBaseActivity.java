// Stand-in for the Hyphenate EaseUI kit: base of the chat screens; registers itself with EaseUI while started.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.hyphenate.easeui.controller.EaseUI;

public class EaseBaseActivity extends FragmentActivity {

	@Override
	protected void onStart() {
		super.onStart();
		EaseUI.getInstance().pushActivity(this);
	}

	@Override
	protected void onStop() {
		EaseUI.getInstance().popActivity(this);
		super.onStop();
	}

	/**
	 * The view that holds the focus in this screen's window (the chat's input box), as a device answers; the
	 * Robolectric host's activity answers only a view a test has set.
	 */
	@Override
	public View getCurrentFocus() {
		View focused = getWindow().getDecorView().findFocus();
		return focused != null ? focused : super.getCurrentFocus();
	}
}
