/*
 * Throttles clicks: canClick allows a click only when more than delay milliseconds have passed
 * since the previous call, whether that call was allowed or not.
 */
package com.valvavan.dailuobo.util;

/**
 * 连点监听器
 */
public class ClickUtil {

    private long lastTime = 0;
    private long delay = 0;

    public ClickUtil(long delay) {
        this.delay = delay;
    }

    /**
     * true 表示可以点击  false  表示不可击
     */
    public boolean canClick() {
        long curTime = System.currentTimeMillis();
        // lastTime is reset on both branches, so with delay 500 and lastTime 0, calls at 1000,
        // 1300 and 1700 ms give true, false, false.
        if (curTime - lastTime > delay) {
            lastTime = System.currentTimeMillis();
            return true;
        } else {
            lastTime = System.currentTimeMillis();
            return false;
        }

    }
}
