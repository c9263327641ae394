/*
 * Confirmation dialog with an extra header line, built on the parent's button wiring over a
 * different layout.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.widget.TextView;

import com.valvavan.dailuobo.R;

/**
 * 带标题的选择确认对话框：标题、说明文字加左右两个按钮，按钮回调同 ConfirmSelectDialog。
 */
public class ConfirmSelectTitleDialog extends ConfirmSelectDialog {

	public ConfirmSelectTitleDialog(Context context, String title, String content, String leftText, String rightText) {
		// The parent puts content into its title view, and the header TextView is filled here,
		// after the parent has inflated the layout.
		super(context, R.layout.dialog_submit_select_title, content, leftText, rightText);
		((TextView) findViewById(R.id.tv_dialog_submit_header)).setText(title);
	}
}
