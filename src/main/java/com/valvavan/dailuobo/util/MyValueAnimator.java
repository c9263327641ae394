/*
 * Subclasses the nineoldandroids ValueAnimator without adding or overriding any members.
 */
package com.valvavan.dailuobo.util;

import com.nineoldandroids.animation.ValueAnimator;

public class MyValueAnimator extends ValueAnimator {


}
