/*
 * EditText that rejects any inserted text containing an emoji code point by appending one
 * InputFilter to the existing ones.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不允许输入表情符号的 EditText：含表情的输入（键入、粘贴、setText）整段被丢弃
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Copying the old filters keeps limits such as maxLength that were set in XML while adding
		// the emoji check last.
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The filter steps by code point so that a surrogate pair is tested as one
				// character; returning "" rejects the whole insert, and null accepts it unchanged.
				for (int i = start; i < end; ) {
					int codePoint = Character.codePointAt(source, i);
					if (isEmoji(codePoint)) {
						return "";
					}
					i += Character.charCount(codePoint);
				}
				return null;
			}
		};
		setFilters(filters);
	}

	private static boolean isEmoji(int codePoint) {
		// Besides the main emoji block, joiner U+200D and variation selector U+FE0F are rejected
		// too, so a sequence is refused even if its base character is not.
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) // 表情、符号与象形文字
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头、星形等
				|| codePoint == 0x200D || codePoint == 0xFE0F; // 表情连接符、表情变体选择符
	}
}
