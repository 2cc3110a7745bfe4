/*
 * Classifies the active connection into one of four fixed strings using ConnectivityManager's
 * NetworkInfo. It returns "unknown" when the context or service is missing, when a
 * SecurityException is thrown, or when the type is neither Wi-Fi nor mobile.
 */
package com.ad.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type helper.
 */
public final class NetworkUtil {

    private static final String WIFI = "wifi";
    private static final String MOBILE = "mobile";
    private static final String NONE = "none";
    private static final String UNKNOWN = "unknown";

    private NetworkUtil() {
    }

    /** Returns "wifi", "mobile", "none" (not connected) or "unknown". */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return UNKNOWN;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // When there is no active network, or it is not connected yet, the result is "none".
            if (info == null || !info.isConnected()) {
                return NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return MOBILE;
                default:
                    return UNKNOWN;
            }
        } catch (SecurityException e) {
            return UNKNOWN;
        }
    }
}
