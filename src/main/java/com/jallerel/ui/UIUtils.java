/*
 * Reads screen width and height from the context's display metrics and converts between pixels and
 * dp.
 */
package com.jallerel.ui;

import android.content.Context;

/**
 * Screen sizes for the CSJ splash request.
 */
public class UIUtils {
    public static float getScreenWidthDp(Context context) {
        // Pixels over density, unrounded: 1080 px at density 3 gives 360 dp.
        return context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int px2dip(Context context, float pxValue) {
        // Rounds to the nearest dp by adding 0.5 before the cast, as Util.pxToDp does.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
