/*
 * Linearly interpolates a float from start to end by the animation fraction; for example, 1 to 0.5
 * at fraction 0.4 gives 1 - 0.5 × 0.4 = 0.8.
 */
package com.valvavan.dailuobo.util;

import android.animation.TypeEvaluator;

public class ScaleEvaluator implements TypeEvaluator<Float> {

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float ret = (float) (startValue - (startValue - endValue) * fraction);
        return ret;
    }
}
