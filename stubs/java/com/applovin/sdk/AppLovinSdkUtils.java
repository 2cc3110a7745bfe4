// Stand-in for the com.applovin mediation SDK (not available here): only the members this SDK calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    /** When true, every load of the stand-in ads fails with no fill. */
    public static boolean noFill = false;

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
