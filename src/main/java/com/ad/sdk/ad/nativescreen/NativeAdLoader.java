/*
 * Loads a Facebook Audience Network native ad into an inflated layout and reports each stage to
 * EventTracker and AdLoaderManager. startLoading inflates the subclass layout, finds the privacy
 * icon and ad layout containers, and starts the request with this object as listener. The SDK then
 * calls onAdLoaded, which adds the AdChoices view, binds the icon, text, media and call-to-action
 * views and notifies the manager, or onError, which counts or reports the failure and notifies it.
 * onLoggingImpression sets state 8, which onError uses to tell a display failure from a load
 * failure, and release destroys the ad and drops every view reference.
 */
package com.ad.sdk.ad.nativescreen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ad.sdk.R;
import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.ad.AdLoaderManager;
import com.ad.sdk.ad.factory.AdBase.AdType;
import com.ad.sdk.base.AttributionData;
import com.ad.sdk.analytics.EventTracker;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告的基类
 */
public abstract class NativeAdLoader extends com.ad.sdk.ad.factory.strategy.StrategyAdBase implements NativeAdListener {

  /**
   * The inflated layout: getView hands it out, isReady requires it to be non-null, and release
   * sets it to null.
   */
  protected View        adView;
  @Nullable
  protected NativeAd    nativeAd;
  @Nullable
  private   NativeAdLayout adLayout;
  private   AdOptionsView adOptionsView;
  private MediaView mediaView;
  private LinearLayout privacyIconLayout;

  public NativeAdLoader(@NonNull Activity activity, @NonNull String id) {
    super(activity, id);
  }

  @Override
  public void startLoading() {
    // Resets the load timer and startTime first, so the request and fill events measure from this
    // call.
    super.startLoading();

    EventTracker.getInstance().track("mediationSdk_req", new String[]{"adtype", "unit_id"}, getType().toString(), getUnitId());

    // Inflated with no parent and without attaching, so the caller decides where the view is
    // placed.
    adView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null, false);
    if(adView != null){
      privacyIconLayout = adView.findViewById(R.id.native_privacy_information_icon_layout);
      adLayout = adView.findViewById(R.id.natvie_ad_layout);
    } else {
      // A null inflation result is reported to AdLoaderManager as a failed NATIVE load.
      AdLoaderManager.getInstance().notifyFailed(getUnitId(), AdType.NATIVE);
    }

    nativeAd =
        new NativeAd(getActivity(), getUnitId());

    // Passing this as listener routes the SDK's results to onAdLoaded, onError, onAdClicked and
    // onLoggingImpression below.
    nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(this).build());

    // Set on every load; the fill, click, impression, play error and close events all read it.
    adSource = "facebook";
  }

  public abstract int getLayoutId();

  /**
   * 释放广告
   */
  @Override
  public void release() {
    // The close event carries the show duration measured from markShowStart, or 0 if no impression
    // was logged.
    Logger2.log("ADVERTISING", "playCompleted:" + getUnitId());
    EventTracker.getInstance().track("mediationSdk_clo",
        new String[]{"adtype", "unit_id", "adsource", "process_time"},
        getType().toString(), getUnitId(), getAdSource(), getShowDuration());

    if (nativeAd != null) {
      nativeAd.destroy();
    }

    // Clearing adView makes isReady return false after release, even though the nativeAd field is
    // kept.
    adView = null;
    adLayout = null;
    privacyIconLayout = null;
    mediaView = null;
    adOptionsView = null;
  }

  public boolean isReady() {
    // Ready needs all four conditions: a NativeAd exists, the SDK reports it loaded, it is not
    // invalidated, and the layout was inflated.
    return nativeAd != null && nativeAd.isAdLoaded() && !nativeAd.isAdInvalidated() && adView !=null;
  }

  @Override
  public AdType getType() {
    return AdType.NATIVE;
  }

  @Nullable
  @Override
  public View getView() {
    // Replaces the whole state with 4, so any bits set earlier, such as 8 from an impression, are
    // cleared.
    setState(4);
    return adView;
  }

  @Override
  public void onMediaDownloaded(Ad ad) {
    Logger2.log("ADVERTISING", "onMediaDownloaded:" + getUnitId());
  }

  @Override
  public void onError(Ad ad, AdError adError) {
    StringBuilder error = new StringBuilder("onError: ");

    // With a null adError the reported reason is just "onError: ".
    if (adError != null) {
      error.append(adError.getErrorCode() + " ");
      error.append(adError.getErrorMessage());
    }
    errorMessage = error.toString();

    Logger2.log("ADVERTISING", getUnitId() + " " + getState() + " " +  error );

    // With bit 1 set the error is treated as a load failure: the load time is closed and failCount
    // grows, lengthening the next getRetryDelay. With bit 8, set at impression, it is a display
    // failure and the state becomes 16. With neither bit set, the error is only logged and passed
    // on below.
    if (hasState(1)) {
      finishLoading();

      failCount ++;

      EventTracker.getInstance().track("mediationSdk_nof",
          new String[]{"adtype", "unit_id", "process_time", "reason"},
          getType().toString(), getUnitId(), getLoadingTime(), error.toString());
    } else if (hasState(8)) {
      Logger2.error("ADVERTISING", "onAdDisplayFailed: adUnitId:" + getUnitId() + "errorCode:" + error.toString());

      EventTracker.getInstance().track("mediationSdk_playError",
          new String[]{"adtype", "unit_id", "adsource", "reason"},
          getType().toString(), getUnitId(), getAdSource(), error.toString());
      setState(16);
    }

    // Runs on every error, whatever the state was.
    AttributionData.clearWindowFlag();

    // The manager is told of a NATIVE failure in every case, including display failures.
    AdLoaderManager.getInstance().notifyFailed(getUnitId(), AdType.NATIVE);
  }

  @Override
  public void onAdLoaded(Ad ad) {
    Logger2.log("ADVERTISING", "onAdLoaded:" + getUnitId());

    // Reset before the identity check, so any successful load callback ends the backoff.
    failCount = 0;

    // Only the NativeAd held now is handled; a callback for another Ad object is ignored apart
    // from the failCount reset.
    if (nativeAd != null && nativeAd == ad) {
      // Drops any earlier view registration before bindAd registers the views again.
      nativeAd.unregisterView();

      finishLoading();

      // Add the AdChoices icon
      if (privacyIconLayout != null && adLayout != null) {
        adOptionsView = new AdOptionsView(getActivity(), nativeAd, adLayout);
        privacyIconLayout.removeAllViews();
        privacyIconLayout.addView(adOptionsView, 0);
      }

      bindAd(nativeAd, adView);

      EventTracker.getInstance().track("mediationSdk_fill",
          new String[]{"adtype", "unit_id", "adsource", "process_time"},
          getType().toString(), getUnitId(), getAdSource(), getLoadingTime());

      // Notified only after binding, so the view is filled in when the manager reacts.
      AdLoaderManager.getInstance().notifyLoaded(getUnitId(), AdType.NATIVE);
    }
  }

  @Override
  public void onAdClicked(Ad ad) {
    Logger2.log("ADVERTISING", "onAdClicked:" + getUnitId());

    EventTracker.getInstance().track("mediationSdk_click",
        new String[]{"adtype", "unit_id", "adsource"},
        getType().toString(), getUnitId(), getAdSource());

    // A second click event reports the tag as the player field.
    EventTracker.getInstance().track("gameAd_click", new String[]{"player", "adtype", "adsource"}, tag, getType().toString(), adSource);
  }

  @Override
  public void onLoggingImpression(Ad ad) {
    Logger2.log("ADVERTISING", "onAdDisplayed:" + getUnitId());
    Logger2.log("ADVERTISING", "reflectAdSource:" + getType() + " finishTime: " + getLoadingTime() + "ms adSource " + adSource);

    // Makes getShowDuration count from the impression, and state 8 is what onError checks to
    // report a display failure.
    markShowStart();
    setState(8);

    EventTracker.getInstance().track("mediationSdk_shed",
        new String[]{"adtype", "unit_id", "adsource", "process_time"},
        getType().toString(), getUnitId(), getAdSource(), getLoadingTime());
  }


  private void bindAd(NativeAd nativeAd, View adView) {
    // Guards against a load that finished after release, or after a layout that did not inflate.
    if (nativeAd == null || adView == null) {
      return;
    }

    // Create native UI using the ad metadata.
    MediaView nativeAdIcon = adView.findViewById(R.id.native_icon);
    TextView nativeAdTitle = adView.findViewById(R.id.native_title);
    TextView nativeAdBody = adView.findViewById(R.id.native_text);
    TextView sponsoredLabel = adView.findViewById(R.id.native_sponsored_text_view);
    Button nativeAdCallToAction = adView.findViewById(R.id.native_cta);

    // MediaView from the layout.
    mediaView = adView.findViewById(R.id.native_media_view);
    // The listener only logs media events and changes no state.
    mediaView.setListener(createMediaListener(className));

    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
    // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
    nativeAdCallToAction.setVisibility(
        nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
    nativeAdTitle.setText(nativeAd.getAdvertiserName());
    nativeAdBody.setText(nativeAd.getAdBodyText());

    sponsoredLabel.setText("Sponsored");

    // Title and body are left out, so only the icon, media and call-to-action start the ad's click
    // action.
    List<View> clickableViews = new ArrayList<>();
    clickableViews.add(nativeAdIcon);
    clickableViews.add(mediaView);
    clickableViews.add(nativeAdCallToAction);

    // Register the icon, media and CTA views to listen for clicks.
    nativeAd.registerViewForInteraction(adView, mediaView, nativeAdIcon, clickableViews);

    // 手动给各个组件设置tag
    NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
    NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
    NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
    NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
  }

  /**
   * Static, so the listener holds no reference to the loader; each callback only writes a log
   * line.
   */
  private static MediaViewListener createMediaListener(String className) {
    return new MediaViewListener() {

      @Override
      public void onVolumeChange(MediaView view, float volume) {
        Logger2.log("MediaViewListener", "MediaViewEvent: Volume " + volume);
      }

      @Override
      public void onPause(MediaView view) {
        Logger2.log("MediaViewListener", "MediaViewEvent: Paused");
      }

      @Override
      public void onPlay(MediaView view) {
        Logger2.log("MediaViewListener", "MediaViewEvent: Play");
      }

      @Override
      public void onFullscreenBackground(MediaView view) {
        Logger2.log("MediaViewListener", "MediaViewEvent: FullscreenBackground");
      }

      @Override
      public void onFullscreenForeground(MediaView view) {
        Logger2.log("MediaViewListener", "MediaViewEvent: FullscreenForeground");
      }

      @Override
      public void onExitFullscreen(MediaView view) {
        Logger2.log("MediaViewListener", "MediaViewEvent: ExitFullscreen");
      }

      @Override
      public void onEnterFullscreen(MediaView view) {
        Logger2.log("MediaViewListener", "MediaViewEvent: EnterFullscreen");
      }

      @Override
      public void onComplete(MediaView view) {
        Logger2.log("MediaViewListener", "MediaViewEvent: Completed");
      }
    };
  }
}
