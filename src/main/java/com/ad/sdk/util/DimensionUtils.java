package com.ad.sdk.util;

import android.content.Context;

/**
 * Dimension conversions.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    /** Converts dp to pixels with the display density, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
