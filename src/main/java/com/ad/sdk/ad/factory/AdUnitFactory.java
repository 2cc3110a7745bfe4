/*
 * Builds an ad object for a requested type and unit id, always bound to the Activity currently
 * held by SdkManager. Rewarded and interstitial ads need only the id. Native ads pick a class from
 * the AdConfig layout type and from whether the id contains an underscore, then receive the config
 * through StrategyAdBase.setConfig. Banners receive an AdTimingConfig through applyAdParams. A
 * missing config is replaced by a default of the matching kind, while a config of the other kind
 * or an unhandled layout type yields null, so callers must check the result.
 */
package com.ad.sdk.ad.factory;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.ad.sdk.ad.mediation.BannerAd;
import com.ad.sdk.ad.mediation.InterstitialAd;
import com.ad.sdk.ad.mediation.NativeAd;
import com.ad.sdk.ad.mediation.RewardedVideoAd;
import com.ad.sdk.ad.nativescreen.FullscreenNativeAd;
import com.ad.sdk.ad.factory.strategy.StrategyAdBase;
import com.ad.sdk.background.config.AdConfig;
import com.ad.sdk.background.config.AdConfigItem;
import com.ad.sdk.background.config.AdTimingConfig;
import com.ad.sdk.base.SdkManager;

/**
 * 创建广告的工厂类
 */
public class AdUnitFactory {

  /**
   * 创建广告
   *
   * @param type     广告的类型 激励 插屏 原生档板 原生全屏 Banner
   * @param unitId   广告的unitId
   * @param config   广告的配置 适合原生广告和 Banner广告
   * @return 广告对象
   */
  @Nullable
  public static AdBase createAd(AdBase.AdType type, String unitId, @Nullable AdConfigItem config) {
    // The Activity is read once here and passed to every constructor; AdBase keeps it only as a
    // weak reference.
    Activity activity = SdkManager.getInstance().getActivity();
    AdBase  adBase = null;

    switch (type) {
      case REWARDED_VIDEO:
        adBase = new RewardedVideoAd(activity, unitId);
        break;
      case INTERSTITIAL:
        adBase = new InterstitialAd(activity, unitId);
        break;
      case NATIVE:
        if (config == null) {
          // A null config becomes a default AdConfig so the native path still reaches the layout
          // switch, where the default's layout type decides the class.
          config = new AdConfig();
        }

        if (config instanceof AdConfig) {
          AdConfig adConfig = (AdConfig) config;
          // Only SCREEEN and FULL_SCREEN are handled; any other layout type leaves adBase null and
          // the method returns null.
          switch (adConfig.getShowType()) {
            case SCREEEN: {
              // 根据unitId是否包含"_"选择实现
              if (unitId.contains("_")) {
                adBase = new com.ad.sdk.ad.nativescreen.NativeOverlayAd(activity, unitId);
              } else {
                adBase = new com.ad.sdk.ad.mediation.NativeOverlayAd(activity, unitId);
              }

              ((StrategyAdBase) adBase).setConfig(adConfig);
              break;
            }
            case FULL_SCREEN: {
              // 根据unitId是否包含"_"选择实现
              if (unitId.contains("_")) {
                adBase = new FullscreenNativeAd(activity, unitId);
              } else {
                adBase = new NativeAd(activity, unitId);
              }

              ((StrategyAdBase) adBase).setConfig(adConfig);
              break;
            }
          }
        }
        break;
      case BANNER:
        if (config == null) {
          config = new AdTimingConfig();
        }

        // A non-null config that is not an AdTimingConfig skips banner creation, so the method
        // returns null for it.
        if (config instanceof AdTimingConfig) {
          adBase = new BannerAd(activity, unitId);
          ((BannerAd) adBase).applyAdParams(((AdTimingConfig) config));
        }
        break;
    }

    return adBase;
  }
}
