/*
 * Restores the game window after a full-screen ad by clearing its not-touchable flag; nothing
 * happens while the SDK has no activity.
 */
package com.ad.sdk.base;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 游戏窗口的状态，全屏广告结束后恢复触摸
 */
public class AttributionData {

    private static final AttributionData instance = new AttributionData();

    public static AttributionData getInstance() {
        return instance;
    }

    /**
     * 清除AdPlayer展示全屏广告时设置的FLAG_NOT_TOUCHABLE
     */
    public static void clearWindowFlag() {
        Activity activity = SdkManager.getInstance().getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
