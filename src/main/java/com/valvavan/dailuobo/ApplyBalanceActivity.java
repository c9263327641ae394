/*
 * Shows the balance screen titled "我的余额". After registering with ExitApp and hiding the window
 * title, it loads main_applybalance, colours the status bar and builds a top bar whose back area
 * closes the activity. initData, initView and setLinstener run in that order but have empty
 * bodies.
 */
package com.valvavan.dailuobo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

/**
 * 申请余额
 **/

public class ApplyBalanceActivity extends SuperActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.main_applybalance);
		StatusBarUtil.setStatusBarColors(this,getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
	}
	
	/**
	 * 初始化参数数据
	 */
	private void initData(){
	}
	
	/**
	 * 初始化top标题栏
	 */
	private void initBar(){
		RelativeLayout rLayout = (RelativeLayout) this.findViewById(R.id.topbar);
		TextView title = (TextView)rLayout.findViewById(R.id.top_title);
		title.setText("我的余额");
		LinearLayout btnBackLayout = (LinearLayout)rLayout.findViewById(R.id.btn_back_layout);
		btnBackLayout.setVisibility(View.VISIBLE);
		TextView btnBack = (TextView)rLayout.findViewById(R.id.btn_back_txt);
		btnBack.setText("返回");
		// This second call overrides "返回", so the back text ends up empty and only the layout
		// takes taps.
		btnBack.setText("");
		btnBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplyBalanceActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView(){

	}

	/**
	 * 控件设置监听
	 */
	private void setLinstener(){

	}
}
