/*
 * Interpolates an animated alpha linearly from start to end, but replaces the exact end value with
 * 0.
 */
package com.valvavan.dailuobo.util;

import android.animation.TypeEvaluator;

/**
 * 透明度估值器，实现TypeEvaluator接口即可（透明度rgba只需要处理a的Float即可）<br/>
 * 到达结束值时返回0
 */
public class AlphaEvaluator implements TypeEvaluator<Float> {

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		float alpha = startValue.floatValue() + fraction * (endValue - startValue);
		// For start 1, end 0.5 and fraction 1, alpha is 0.5, which equals the end value, so 0 is
		// returned.
		if (alpha == endValue) {
			return 0f;
		} else {
			return alpha;
		}
	}

}
