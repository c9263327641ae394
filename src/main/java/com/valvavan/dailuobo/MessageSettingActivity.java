/*
 * Message settings screen whose one action is clearing every stored message. onCreate titles the
 * bar and binds the clear row to showBackDialog. Confirming in that dialog calls
 * SqlHander.dropMessage and shows a toast. Both the back button and the back key return result
 * code 1 before finishing.
 */
package com.valvavan.dailuobo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.dailuobo.sql.SqlHander;
import com.valvavan.dailuobo.util.ExitApp;
import com.valvavan.dailuobo.util.StatusBarUtil;

//消息设置页面
public class MessageSettingActivity extends SuperActivity {
	/**
	 * The clickable row that opens the confirmation dialog; it is bound in initView, so
	 * setLinstener must run after it.
	 */
	private LinearLayout clearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_messagesetting);
		StatusBarUtil.setStatusBarColors(this, getResources().getColor(R.color.test));
		initData();
		initBar();
		initView();
		setLinstener();
	}

	// 初始化数据
	private void initData() {
	}

	// 初始化顶部标题栏
	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.topbar);
		TextView topTitle = (TextView) view.findViewById(R.id.top_title);
		topTitle.setText("消息设置");

		LinearLayout back = (LinearLayout) view.findViewById(R.id.btn_back_layout);
		back.setVisibility(View.VISIBLE);
		TextView backTV = (TextView) view.findViewById(R.id.btn_back_txt);
		backTV.setText("返回");
		backTV.setText("");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Result code 1 with an empty intent, the same as the back key path below.
				setResult(1, intent);
				MessageSettingActivity.this.finish();
			}
		});
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result 1 and finishes, yet still hands the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化页面布局
	private void initView() {
		clearLayout = (LinearLayout) findViewById(R.id.setting_clear_layout);
	}

	// 设置监听
	private void setLinstener() {
		clearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBackDialog();
			}
		});

	}

	// 弹出清空消息dialog
	private void showBackDialog() {
		// Builds the confirm dialog from an inflated layout whose four text views get this
		// screen's title, question and button labels.
		final Dialog mDialog = new Dialog(this, R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(this).inflate(R.layout.cancel_order_dialog_item, null);
		TextView cancelTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_cancel);
		TextView okTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_ok);
		TextView titleTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_title);
		TextView contentTV = (TextView) mDialogContentView.findViewById(R.id.cancel_dialog_item_content);
		// 标题内容
		titleTV.setText("清空消息");
		contentTV.setText("您确定要清除所有消息吗？");
		cancelTV.setText("取消");
		okTV.setText("确定");
		mDialog.setContentView(mDialogContentView);
		// Touching outside will not dismiss the dialog, but the back key still can because
		// cancelable is left at its default.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
		// Listeners are attached after show, which works because clicks can only arrive later on
		// the UI thread.
		okTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// dropMessage runs synchronously on the UI thread, and the toast follows without
				// checking any outcome of the call.
				SqlHander.getInstance(MessageSettingActivity.this).dropMessage();
				Toast.makeText(MessageSettingActivity.this, "成功清除本地缓存", Toast.LENGTH_SHORT).show();
			}
		});
		cancelTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

}
