/*
 * A ScrollView that lets mostly horizontal drags pass to its children. It records where each
 * gesture goes down, and on any move whose x change exceeds its y change it declines to intercept.
 * Ties and mostly vertical moves go to ScrollView's own interception.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 内含 ViewPager 的 ScrollView：横向为主的拖动不拦截，留给 ViewPager 翻页
 */
public class PagerScrollView extends ScrollView {

	private float downX, downY;

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
