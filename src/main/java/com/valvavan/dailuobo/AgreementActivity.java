/*
 * Shows the user agreement screen. onCreate registers the activity with ExitApp, removes the
 * window title, inflates the layout that holds the agreement text and tints the status bar. It
 * then wires the shared top bar so its back area only closes this page.
 */
package com.valvavan.dailuobo;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

//用户协议页面，协议正文在布局中（@string/agreement）
public class AgreementActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// This must run before setContentView, because requesting a window feature after content
		// is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_agreement);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initBar();
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) top.findViewById(R.id.top_title);
		topTitle.setText("用户协议");
		LinearLayout back = (LinearLayout) top.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
		backTV.setText("");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
