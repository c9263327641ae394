/*
 * Shows the message centre with unread counts for two message types, read from the local database
 * through SqlHander: type 1 is system notices and type 2 is assets. Tapping a row opens
 * MessageListActivity with that type, and the top-right text opens MessageSettingActivity, both
 * with request code 0. When either returns result 1, onActivityResult re-reads both counts.
 * Leaving through the back area or the back key sets result 1 so the caller can refresh its own
 * badge. initView must run before setLinstener, because the listeners attach to the layouts it
 * looks up.
 */
package com.valvavan.dailuobo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

//消息中心：1-系统通知，2-我的资产，显示本地数据库中的未读条数
public class MessageActivity extends SuperActivity {
	private LinearLayout systemLayout, moneyLayout;
	private TextView systemNumTV, moneyNumTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_message);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initBar();
		initView();
		setLinstener();
	}

	// 初始化顶部标题栏
	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText("消息中心");

		LinearLayout back = (LinearLayout) view.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) view.findViewById(R.id.btn_back_txt);
		backTV.setText("");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用方收到 1 后按未读数刷新消息图标
				setResult(1, new Intent());
				finish();
			}
		});

		LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.top_right_layout);
		TextView rightTV = (TextView) view.findViewById(R.id.top_right_txt);
		rightTV.setText("设置");
		rightTV.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this, MessageSettingActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same result 1 as the back area, finishes, and still passes the
		// event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1, new Intent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		systemLayout = (LinearLayout) findViewById(R.id.message_system_layout);
		systemNumTV = (TextView) findViewById(R.id.message_system_readnum);
		moneyLayout = (LinearLayout) findViewById(R.id.message_money_layout);
		moneyNumTV = (TextView) findViewById(R.id.message_money_readnum);
		// Counts are shown once here, after both TextViews are found; every later refresh comes
		// from onActivityResult.
		showNum();
	}

	private void setLinstener() {
		systemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openList(1);
			}
		});
		moneyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openList(2);
			}
		});
	}

	private void openList(int type) {
		Intent intent = new Intent(this, MessageListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	// 消息列表和消息设置返回 1 时，重新读取未读数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == 1) {
			showNum();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showNum() {
		// The types 1 and 2 queried here match the type that openList passes to the list screen
		// for each row.
		setNum(systemNumTV, SqlHander.getInstance(this).getUnReadNum(1));
		setNum(moneyNumTV, SqlHander.getInstance(this).getUnReadNum(2));
	}

	private void setNum(TextView textView, int num) {
		// A count of 0 or less hides the badge rather than showing zero; for example, 3 shows "3"
		// and 0 hides it.
		if (num > 0) {
			textView.setText(num + "");
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
}
