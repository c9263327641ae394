/*
 * Computes positions along a cubic Bezier curve for a PointF animation. The control point is fixed
 * at construction, and the first control point is the start point itself.
 */
package com.valvavan.dailuobo.util;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 点对象估值器
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {
    //这个BezierEvaluator用来动态的算出当前的按照贝塞尔曲线该在什么位置。
    private PointF midP;

    /**
     * midP is kept by reference, so its coordinates are read afresh on every evaluate call.
     */
    public BezierEvaluator(PointF midP) {
        this.midP = midP;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        float t = fraction;//当前t的值该是多少
        float one = 1.0f - fraction;//t取反
        // A new PointF is returned on each call, so callers may keep earlier results.
        PointF point = new PointF();//新建一个point来记录当前的位置
        PointF point0 = startValue;//点0（起始点）
        PointF point1 = startValue;//点1（与起始点相同）
        PointF point2 = new PointF();//点2（控制点）
        point2.set(midP.x, midP.y);
        PointF point3 = endValue;
        // Example: start (0,0), midP (100,0), end (100,100), t 0.5 gives x = 0.375*100 + 0.125*100
        // = 50 and y = 0.125*100 = 12.5.
        point.x = one * one * one * point0.x + 3 * t * one * one * point1.x + 3 * t * t * one * point2.x + t * t * t * point3.x;//动态计算bitmap的x
        point.y = one * one * one * point0.y + 3 * t * one * one * point1.y + 3 * t * t * one * point2.y + t * t * t * point3.y;//动态计算bitmap的y，这里是三阶贝塞尔曲线的公式，曲线表达式：B(t)=P0*(1-t)^3+3P1*t*(1-t)^2+3P2*t^2*(1-t)+P3*t^3,t∈[0,1]
        return point;
    }

}
