/*
 * GridView that reports its full content height, so an enclosing scroll container can show every
 * row, and that can be told to ignore drag moves.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 放在 ScrollView/ListView 中使用的 GridView：高度展开到全部行
 */
public class CommonGridView extends GridView {

	private boolean scrollEnable = true;

	public CommonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false 时不处理拖动，滑动交给外层
	 */
	public void setScrollEnable(boolean scrollEnable) {
		this.scrollEnable = scrollEnable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!scrollEnable && ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Only MOVE events are swallowed, so DOWN and UP still arrive and item clicks keep
			// working while scrolling is off.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure-spec size field holds 30 bits because the top two bits carry the mode, so
		// MAX_VALUE >> 2 is the largest size; AT_MOST with it makes the grid measure all rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
