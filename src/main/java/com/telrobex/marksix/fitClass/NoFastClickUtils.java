/*
 * Debounces clicks with one static timestamp shared by both overloads: a call returns false and
 * records the time when at least the delay has passed since the last accepted call, else true.
 */
package com.telrobex.marksix.fitClass;

public class NoFastClickUtils {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long NO_FAST_CLICK_TIME;

    public static boolean isFastClick() {
        if (System.currentTimeMillis() - NO_FAST_CLICK_TIME >= MIN_CLICK_DELAY_TIME) {
            NO_FAST_CLICK_TIME = System.currentTimeMillis();
            return false;
        } else {
            return true;
        }
    }

    public static boolean isFastClick(long time) {
        if (System.currentTimeMillis() - NO_FAST_CLICK_TIME >= time) {
            NO_FAST_CLICK_TIME = System.currentTimeMillis();
            return false;
        } else {
            return true;
        }
    }
    
}
