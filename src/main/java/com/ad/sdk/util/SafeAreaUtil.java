package com.ad.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.ad.sdk.base.SdkManager;

/**
 * Safe-area (display cutout) helper for the game's Activity window.
 */
public final class SafeAreaUtil {

    private SafeAreaUtil() {
    }

    /**
     * Returns the bottom safe-area inset in pixels of the game's Activity window, or 0 below
     * API 28 or when the activity, window, insets or cutout is unavailable.
     */
    public static int getBottomInset() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        Activity activity = SdkManager.getInstance().getActivity();
        if (activity == null) {
            return 0;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return 0;
        }
        View decorView = window.getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        return cutout.getSafeInsetBottom();
    }
}
