/*
 * Converts dp to pixels by screen density, rounding: 10 dp at density 1.5 gives 15.
 */
package com.dorvilia.android.utils;

import android.content.Context;

public class DpPxConvert {

    /**
     * dp转px
     */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
