/*
 * Shows a static coupon usage instructions screen with a title bar and a back button. onCreate
 * registers the activity with ExitApp, hides the window title, loads the layout and tints the
 * status bar. It then builds the bar, and the back button returns result code 1 to whichever
 * activity started this one.
 */
package com.valvavan.dailuobo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

public class CouponUseInfoActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// This must come before setContentView, because Android refuses window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_couponuseinfo);
		//更改状态栏颜色
        StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initBar();
		initView();
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView top_title = (TextView) top.findViewById(R.id.top_title);
		top_title.setText("使用说明");

		LinearLayout btn_back_layout = (LinearLayout) top
				.findViewById(R.id.btn_back_layout);
		btn_back_layout.setVisibility(View.VISIBLE);
		TextView btn_back_txt = (TextView) top.findViewById(R.id.btn_back_txt);
		btn_back_txt.setText("");
		// The back button sets result code 1 with an empty intent before finishing, so the
		// caller's onActivityResult sees 1 and no extras.
		btn_back_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                setResult(1,intent);
                finish();
			}
		});
	}

	private void initView() {
		
	}

}
