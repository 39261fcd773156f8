/*
 * Converts density-independent pixels to whole screen pixels for the given context.
 */
package com.lanveria.util;

import android.content.Context;

public class DensityUtil {
    private static final DensityUtil instance = new DensityUtil();

    public static DensityUtil getInstance() {
        return instance;
    }

    public int dip2px(Context context, float dp) {
        // For example, 10 dp at density 2.75 gives 27.5, rounded to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
