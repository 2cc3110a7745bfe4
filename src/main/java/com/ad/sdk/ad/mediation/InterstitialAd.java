/*
 * Wraps a MAX interstitial for one unit id. The ad object is built in the constructor with this
 * class as its listener and is reused for every load and show. startLoading asks it to load; the
 * load callbacks record the network, timings and failure count and notify AdLoaderManager, and
 * show plays only once the ad reports ready. The display, hide, click and display-failure
 * callbacks set the playing state, send tracking events and tell AdPlayer how the play ended.
 */
package com.ad.sdk.ad.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.ad.AdLoaderManager;
import com.ad.sdk.ad.AdPlayer;
import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.base.AttributionData;
import com.ad.sdk.analytics.EventTracker;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class InterstitialAd extends AdBase implements MaxAdListener {
    // 插运性广告
    private MaxInterstitialAd interstitialAd;

    /**
     * 构造方法
     */
    public InterstitialAd(@NonNull Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);

        // Created once, so the listener set here receives the callbacks of every later load and
        // show.
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(this);
    }

    @Override
    public void startLoading() {
        super.startLoading();

        EventTracker.getInstance().track("mediationSdk_req",
                new String[]{"adtype", "unit_id"}, getType().toString(), getUnitId());

        if (interstitialAd != null) {
            // A thrown exception bypasses the listener, so the failure goes straight to
            // AdLoaderManager; failCount and the no-fill event are not updated in that case.
            try {
                interstitialAd.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
                AdLoaderManager.getInstance().notifyFailed(getUnitId(), AdType.INTERSTITIAL);
            }
        }
    }

    @Override
    public boolean show() {
        EventTracker.getInstance().track("mediationSdk_sh",
                new String[]{"adtype", "unit_id", "adsource"},
                getType().toString(), getUnitId(), getAdSource());

        // isReady gates the call: showAd is reached only after a successful load; otherwise the
        // request ends with an error event and false.
        if (interstitialAd == null || !interstitialAd.isReady()) {
            EventTracker.getInstance().track("mediationSdk_sh_error",
                    new String[]{"adtype", "unit_id", "adsource", "reason"},
                    getType().toString(), getUnitId(), getAdSource(),
                    "ad not ready or interstitialAd is null");
            return false;
        }

        Logger2.info("reflectAdSource", getType() + " finishTime: " + getLoadingTime() + "ms adSource " + adSource);

        // True means only that showAd was requested; whether the ad appeared arrives later through
        // onAdDisplayed or onAdDisplayFailed.
        interstitialAd.showAd();
        return true;
    }

    @Override
    public AdType getType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        finishLoading();
        Logger2.info("ADVERTISING",
                "onAdLoaded:" + getLoadingTime() + " " + getUnitId());
        // A successful load resets the consecutive failure count that onAdLoadFailed increments.
        failCount = 0;

        if (ad != null)
            adSource = ad.getNetworkName();

        EventTracker.getInstance().track("mediationSdk_fill", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                getType().toString(), getUnitId(), getAdSource(), getLoadingTime());

        AdLoaderManager.getInstance().notifyLoaded(getUnitId(), AdType.INTERSTITIAL);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        finishLoading();
        errorMessage = MaxErrorCodes.getMessage(errorCode);
        Logger2.error("ADVERTISING",
                "onAdLoadFailed:" + getLoadingTime() + " " + adUnitId + " errorCode： " + errorMessage);

        AttributionData.getInstance();
        failCount++;

        EventTracker.getInstance().track("mediationSdk_nof", new String[]{"adtype",
                        "unit_id", "process_time", "reason"},
                getType().toString(), getUnitId(), getLoadingTime(), errorMessage);

        AdLoaderManager.getInstance().notifyFailed(getUnitId(), AdType.INTERSTITIAL);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Logger2.info("ADVERTISING",
                "onAdDisplayed:" + getUnitId());

        // The start is marked here rather than in show, so the duration sent from onAdHidden
        // counts from when the ad appeared.
        markShowStart();
        // 播放中
        setState(8);

        EventTracker.getInstance().track("mediationSdk_shed", new String[]{"adtype",
                        "unit_id", "adsource", "process_time"},
                getType().toString(), getUnitId(), getAdSource(), getLoadingTime());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Logger2.info("ADVERTISING", "onAdHidden: " + getUnitId());

        EventTracker.getInstance().track("mediationSdk_clo", new String[]{"adtype",
                        "unit_id", "adsource", "process_time"},
                getType().toString(), getUnitId(), getAdSource(), getShowDuration());

        EventTracker.getInstance().track("gameAd_completed", new String[]{"player",
                        "adtype", "unit_id", "adsource"}, tag, getType().toString(), getUnitId(),
                adSource);

        // A closed interstitial counts as a completed play.
        AdPlayer.playCompleted(true, getUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Logger2.info("ADVERTISING", "onAdClicked: " + getUnitId());

        EventTracker.getInstance().track("mediationSdk_click",
                new String[]{"adtype", "unit_id", "adsource"},
                getType().toString(), getUnitId(), getAdSource());

        EventTracker.getInstance().track("gameAd_click", new String[]{"player",
                        "adtype", "adsource"}, tag, getType().toString(),
                adSource);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode) {
        errorMessage = MaxErrorCodes.getMessage(errorCode);
        Logger2.error("ADVERTISING", "onAdDisplayFailed:" + getUnitId()
                + " errorCode： " + errorMessage);

        AttributionData.getInstance();

        EventTracker.getInstance().track("mediationSdk_playError", new String[]{
                        "adtype", "unit_id", "adsource", "reason"}, getType().toString(),
                getUnitId(), getAdSource(), errorMessage);

        EventTracker.getInstance().track("gameAd_failed",
                new String[]{"player", "adtype", "adsource", "reason"}, tag,
                getType().toString(), getAdSource(), errorMessage);

        // A display failure reports an unsuccessful play to AdPlayer.
        AdPlayer.playCompleted(false, getUnitId());
    }

    @Override
    public void release() {
        // Only logs; the interstitial object is kept for later loads.
        Logger2.info("ADVERTISING", "playCompleted:" + getUnitId());
    }
}
