/*
 * Static helpers that inflate dialogs from layout resources and show them at once, plus a debug
 * logger. None of these dialogs can be closed by back or by touching outside, so callers must keep
 * the returned Dialog and dismiss it. showUserStatusDialog instead handles the session codes 1001
 * and 1003: its button clears the stored login flag and token, opens LoginActivity for a result,
 * and dismisses its own dialog.
 */
package com.valvavan.dailuobo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavan.dailuobo.LoginActivity;
import com.valvavan.dailuobo.R;
import com.valvavan.dailuobo.config.C;
import com.valvavan.dailuobo.data.ToolSharePerference;

public class ViewUtil {

	public static Dialog showWaitingView(Context context, String text) {
		Dialog dialog;
		// The screen size is later set as the window size, so the loading layout covers the whole
		// screen on a transparent window.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		View mDialogContentView = LayoutInflater.from(context).inflate(R.layout.base_load_data_item, null);
		TextView mBarMsg = (TextView) mDialogContentView.findViewById(R.id.message);
		mBarMsg.setText(text);
		mDialogContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog = new Dialog(context);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mDialogContentView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = (int) screenWidth; // 宽度
		lp.height = (int) screenHeight; // 高度

		dialogWindow.setAttributes(lp);
		dialog.show();
		return dialog;
	}

	public static Dialog showSendMsgView(Context context, String msg) {
		final Dialog mDialog = new Dialog(context, R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(context).inflate(R.layout.base_send_msg_dialog_item, null);
		TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.send_msg);
		// Wraps msg in quote marks inside fixed text; showSendMsg below shows msg exactly as
		// given.
		msgTV.setText("已经向”" + msg + "“ 发送好友申请了");

		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();
		return mDialog;
	}

	public static Dialog showSendMsg(Context context, String msg) {
		final Dialog mDialog = new Dialog(context, R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(context).inflate(R.layout.base_send_msg_dialog_item, null);
		ImageView view = (ImageView) mDialogContentView.findViewById(R.id.send_image);
		TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.send_msg);
		msgTV.setText(msg);

		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.show();
		return mDialog;
	}

	public static void showUserStatusDialog(final Activity context, String code) {
		final Dialog mDialog = new Dialog(context, R.style.custom_dialog);
		View mDialogContentView = LayoutInflater.from(context).inflate(R.layout.base_showmsg_dialog_item, null);
		TextView msgTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_msg);
		TextView btnTV = (TextView) mDialogContentView.findViewById(R.id.dialog_item_btn);

		// A non-numeric code throws NumberFormatException here. Any code other than 1001 or 1003
		// leaves the layout's default text and a button that does nothing.
		final int codeIndex = Integer.parseInt(code);
		switch (codeIndex) {
		case 1001:
			msgTV.setText(R.string.error_code_1001);
			
			break;
		case 1003:
			msgTV.setText(R.string.error_code_1003);
			break;
		}

		btnTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both codes run the same steps: clear the login flag and token, then start
				// LoginActivity with C.ResultCode so the calling activity's onActivityResult
				// receives the result.
				switch (codeIndex) {
				case 1001:
					ToolSharePerference.putBooleanData(context, C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(context, C.fileconfig, C.TOKEN, "");
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivityForResult(intent, C.ResultCode);
					mDialog.dismiss();
					break;
				case 1003:
					ToolSharePerference.putBooleanData(context, C.fileconfig, C.Logined, false);
					ToolSharePerference.putStringData(context, C.fileconfig, C.TOKEN, "");
					Intent intent0 = new Intent();
					intent0.setClass(context, LoginActivity.class);
					context.startActivityForResult(intent0, C.ResultCode);
					mDialog.dismiss();
					break;
				}
			}
		});

		mDialog.setContentView(mDialogContentView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.show();
	}

	public static void showLog(String message) {

		// Logs under one fixed tag, and only when C.isDebug is true.
		if (C.isDebug)
			Log.i("com.valvavan.caidoudou", message);

	}
}
