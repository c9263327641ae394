/*
 * ViewPager subclass that declares only the XML-inflation constructor.
 */
package com.valvavan.dailuobo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播广告用的 ViewPager
 */
public class CommonViewPager extends ViewPager {

	public CommonViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
