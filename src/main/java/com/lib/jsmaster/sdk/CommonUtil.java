/*
 * Reads the display width and height in pixels from the context's resources, as the current
 * configuration reports them.
 */
package com.lib.jsmaster.sdk;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class CommonUtil {

    public static int getWidthMetrics(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightMetrics(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
