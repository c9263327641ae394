/*
 * ListView that reports its full content height for use inside a ScrollView.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中使用的 ListView：高度展开到全部行，不自己滚动
 */
public class CommonListView extends ListView {

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same largest AT_MOST height as the grid version, so every row is measured and the outer
		// view does the scrolling.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
