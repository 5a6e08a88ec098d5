/*
 * Converts between dp and pixels with the display density from the given context's resources, and
 * reads a window's display metrics.
 */
package com.gardatra.egou.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp and px conversions. The results are unrounded; callers add 0.5f before casting to int.
 */
public class PixelUtils {

    public static float dp2px(Context context, float dp) {
        return dp2px(context.getResources().getDisplayMetrics(), dp);
    }

    public static float dp2px(DisplayMetrics displayMetrics, float dp) {
        // applyDimension multiplies dp by the metrics' density; e.g. 60dp at density 3.0 gives
        // 180.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static float px2dp(Context context, float px) {
        // The inverse of dp2px: 180 px at density 3.0 gives 60.0 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static DisplayMetrics getWindowDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills fresh metrics from the activity's default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
