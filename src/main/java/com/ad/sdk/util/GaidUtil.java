package com.ad.sdk.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Google advertising id lookup.
 */
public final class GaidUtil {

    private GaidUtil() {
    }

    /**
     * Returns the Google advertising id, or "" when Play services are unavailable or the lookup
     * fails. Blocking: must not run on the main thread on a real device.
     */
    public static String getGaid(Context context) {
        if (context == null) {
            return "";
        }
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null) {
                return "";
            }
            String id = info.getId();
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }
}
