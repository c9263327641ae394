package com.valvavan.dailuobo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvavan.dailuobo.R;

/**
 * 带标题的选择确认对话框：标题、说明文字加左右两个按钮。
 * 左按钮回调 doConfirm，右按钮回调 doCancel（调用方把实际操作放在 doCancel 里）。
 */
public class ConfirmSelectTitleDialog extends Dialog {

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();
	}

	private ClickListenerInterface clickListener;

	public ConfirmSelectTitleDialog(Context context, String title, String content, String leftText, String rightText) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.dialog_submit_select_title);
		((TextView) findViewById(R.id.tv_dialog_submit_header)).setText(title);
		((TextView) findViewById(R.id.tv_dialog_submit_title)).setText(content);
		TextView leftTV = (TextView) findViewById(R.id.btn_dialog_submit);
		TextView rightTV = (TextView) findViewById(R.id.btn_dialog_cacel);
		leftTV.setText(leftText);
		rightTV.setText(rightText);
		leftTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
