/*
 * Two-button confirmation dialog whose clicks are forwarded to a listener set after construction.
 * Neither button closes the dialog, so the listener must dismiss it.
 */
package com.valvavan.dailuobo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvavan.dailuobo.R;

/**
 * 选择确认对话框：提示文字加左右两个按钮。
 * 左按钮回调 doConfirm，右按钮回调 doCancel（调用方把实际操作放在 doCancel 里）。
 */
public class ConfirmSelectDialog extends Dialog {

	/**
	 * doConfirm is fired by the left button and doCancel by the right one; the names do not tell
	 * which action the caller places in each.
	 */
	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	private ClickListenerInterface clickListener;

	public ConfirmSelectDialog(Context context, String title, String leftText, String rightText) {
		this(context, R.layout.dialog_submit_select, title, leftText, rightText);
	}

	/** The same dialog on another layout that holds these views (ConfirmSelectTitleDialog). */
	protected ConfirmSelectDialog(Context context, int layout, String title, String leftText, String rightText) {
		super(context, R.style.custom_dialog);
		// The layout must contain tv_dialog_submit_title, btn_dialog_submit and btn_dialog_cacel,
		// because they are looked up without null checks.
		setContentView(layout);
		((TextView) findViewById(R.id.tv_dialog_submit_title)).setText(title);
		TextView leftTV = (TextView) findViewById(R.id.btn_dialog_submit);
		TextView rightTV = (TextView) findViewById(R.id.btn_dialog_cacel);
		leftTV.setText(leftText);
		rightTV.setText(rightText);
		leftTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before setClicklistener is called, or after a null is set, taps do nothing and
				// the dialog stays open.
				if (clickListener != null) {
					clickListener.doConfirm();
				}
			}
		});
		rightTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.doCancel();
				}
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListener) {
		this.clickListener = clickListener;
	}
}
