// Stand-in for the Hyphenate EaseUI kit: base of the chat screens; registers itself with EaseUI while started.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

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
}
