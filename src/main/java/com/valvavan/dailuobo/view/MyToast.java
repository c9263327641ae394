/*
 * Shows toasts in three ways: one shared toast for network failures, a plain text toast, and a
 * centered toast with an image above white text on a rounded dark box. Only the network toast
 * keeps state. It lives in the static offNetToast, is created on first use and is reused by every
 * later call.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 吐司工具类
 */
public class MyToast {

	/** 断网提示共用的一个 Toast：多个请求同时失败时只替换文字，不会排队弹出一串 */
	private static Toast offNetToast;

	/**
	 * 网络访问失败（无网络/无返回）提示
	 */
	public static void showToastOffNet(Context context, String msg, int duration) {
		if (offNetToast == null) {
			// Built from the application context, so the long-lived static does not hold on to an
			// activity; later calls only change its text and duration.
			offNetToast = Toast.makeText(context.getApplicationContext(), msg, duration);
		}
		offNetToast.setText(msg);
		offNetToast.setDuration(duration);
		offNetToast.show();
	}

	/**
	 * 普通文字提示
	 */
	public static void showToastNet(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * 居中显示的图片加文字提示
	 */
	public static void showImageToast(Context context, int imageRes, String msg, int duration) {
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp in pixels; at density 2 this gives 32 px padding, a 16 px corner radius and a 16
		// px gap above the text.
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc000000);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		ImageView imageView = new ImageView(context);
		imageView.setImageResource(imageRes);
		layout.addView(imageView);

		TextView textView = new TextView(context);
		textView.setText(msg);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setPadding(0, padding / 2, 0, 0);
		layout.addView(textView);

		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.show();
	}
}
