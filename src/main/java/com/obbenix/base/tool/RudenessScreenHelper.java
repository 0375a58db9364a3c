package com.obbenix.base.tool;

import android.content.Context;
import android.util.DisplayMetrics;

public class RudenessScreenHelper {
    /**
     * Sets the density so that designWidth density-independent pixels fill the screen's width.
     */
    public static void resetDensity(Context context, float designWidth) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.widthPixels / designWidth;
        metrics.density = density;
        metrics.scaledDensity = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
