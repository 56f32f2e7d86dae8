package com.telrobex.marksix.ads;

/**
 * DEBUG_NO_SHOW is a compile-time constant, inlined wherever it is read, so changing it needs a
 * rebuild.
 */
public class AdsParameter {
    //廣告是否顯示 (只打開 測試 功能使用)
    public static final boolean DEBUG_NO_SHOW =
            true;
}
