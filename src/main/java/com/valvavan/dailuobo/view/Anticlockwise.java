/*
 * Chronometer subclass that declares only the constructor used for XML inflation and adds no
 * behavior of its own.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * 倒计时控件。当前代码只把它作为列表行 ViewHandler 中的字段类型（从未赋值），没有用到任何自有方法。
 */
public class Anticlockwise extends Chronometer {

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
