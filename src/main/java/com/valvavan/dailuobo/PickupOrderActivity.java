/*
 * Sets up a full-screen activity with a title bar reading 代提订单 and a back button that closes it.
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

public class PickupOrderActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// This must come before setContentView, because window features cannot be requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_pickuporder);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(
				R.color.test));

		initBar();
		initView();
		setLinstener();
		getListData();
	}

	private void initBar() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.topbar);
		TextView titleTV = (TextView) top.findViewById(R.id.top_title);
		titleTV.setText("代提订单");

		// 返回按钮
		LinearLayout backLayout = (LinearLayout) top
				.findViewById(R.id.btn_back_layout);
		backLayout.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) top.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText("");
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set here, so a caller that started this screen for a result
				// receives Android's default canceled result.
				PickupOrderActivity.this.finish();

			}
		});
	}

	private void initView() {

	}

	private void setLinstener() {

	}

	private void getListData() {

	}

}
