/*
 * Fullscreen variant of the native loader: it inflates the fullscreen layout, and show opens
 * UnitNativeActivity with the unit id in the "UNIT" extra, started from the SdkManager Activity
 * rather than the one this ad holds. getShadeView picks a shade view by the config's shade type,
 * makes it fully transparent and swallows its taps. Every show attempt is tracked, and an ad that
 * is not ready or an Activity that fails to start is tracked as a show error and returns false.
 */
package com.ad.sdk.ad.nativescreen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.ad.sdk.R;
import com.ad.sdk.ad.UnitNativeActivity;
import com.ad.sdk.base.SdkManager;
import com.ad.sdk.analytics.EventTracker;
import com.safedk.android.utils.Logger;

/**
 * 全屏广告
 */
public class FullscreenNativeAd extends NativeAdLoader {

  public FullscreenNativeAd(@NonNull Activity activity, @NonNull String id) {
    super(activity, id);
  }

  @Override
  public int getLayoutId() {
    return R.layout.layout_facebook_native_fullscreen;
  }

  @Override
  public boolean show() {
    // Tracked before the readiness check, so every attempt is counted, including ones that fail.
    EventTracker.getInstance().track("mediationSdk_sh", new String[]{"adtype", "unit_id", "adsource"}, getType().toString(), getUnitId(), getAdSource());

    boolean success;
    if (isReady()) {
      success = true;
      // success starts as true; only an exception while starting the Activity turns it false.
      try {
        Intent intent = new Intent();
        intent.putExtra("UNIT", getUnitId());
        intent.setClass(SdkManager.getInstance().getActivity(), UnitNativeActivity.class);

        startActivityLogged(SdkManager.getInstance().getActivity(), intent);
      } catch (Exception e) {
        e.printStackTrace();
        EventTracker.getInstance().track("mediationSdk_sh_error", new String[]{"adtype", "unit_id", "adsource", "reason"}, getType().toString(), getUnitId(), getAdSource(), "show error " + e.getMessage());
        success = false;
      }
    } else {
      success = false;

      EventTracker.getInstance().track("mediationSdk_sh_error", new String[]{"adtype", "unit_id", "adsource", "reason"}, getType().toString(), getUnitId(), getAdSource(), "show error ad not ready");
    }

    return success;
  }

  /**
   * 获取遮罩层
   */
  @Override
  public View getShadeView() {
    // super.getView also sets the state to 4, replacing any earlier state.
    View adContainer = super.getView();
    View shadeView = null;

    if (adContainer != null && config != null) {
      // Type 1 picks the middle shade view and 2 the big one; 0 or any other value leaves
      // shadeView null.
      switch (config.getShadeType()) {
        case 0: {
          // 不需要处理
          shadeView = null;
          break;
        }
        case 1: {
          shadeView = adContainer.findViewById(R.id.native_shade_middle_v);
          break;
        }
        case 2: {
          shadeView = adContainer.findViewById(R.id.native_shade_big_v);
          break;
        }
      }
    }

    // shadeView不为空时设置其透明度为0
    if (shadeView != null) {
      // The empty listener consumes taps so they never reach the ad views below, and alpha 0 keeps
      // the shade invisible while it still intercepts them.
      shadeView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 空的点击事件，拦截点击
        }
      });
      shadeView.setAlpha(0.0f);
    }

    return shadeView;
  }

  /**
   * 记录日志后启动Activity，intent为空时不启动
   */
  public static void startActivityLogged(Activity activity, Intent intent) {
    // The log line is written before the null check, so it appears even when no Activity is
    // started.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }
}
