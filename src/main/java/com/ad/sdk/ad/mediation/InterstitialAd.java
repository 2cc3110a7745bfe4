package com.ad.sdk.ad.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ad.sdk.common.log.Logger2;
import com.ad.sdk.ad.AdLoaderManager;
import com.ad.sdk.ad.AdPlayer;
import com.ad.sdk.ad.core.AdBase;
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

        // One MaxInterstitialAd is created per instance and reused for every loadAd() and show().
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(this);
    }

    @Override
    public void loadAd() {
        super.loadAd();

        EventTracker.getInstance().track("mediationSdk_req",
                new String[]{"adtype", "unit_id"}, getAdFormat().toString(), getAdUnitId());

        if (interstitialAd != null) {
            // Synchronous exceptions from loadAd() are reported as load failures at once, without
            // touching failCount or tracking mediationSdk_nof. Asynchronous failures arrive in
            // onAdLoadFailed.
            try {
                interstitialAd.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
                AdLoaderManager.getInstance().notifyLoadFailed(getAdUnitId(), AdType.INTERSTITIAL);
            }
        }
    }

    @Override
    public boolean show() {
        EventTracker.getInstance().track("mediationSdk_sh",
                new String[]{"adtype", "unit_id", "adsource"},
                getAdFormat().toString(), getAdUnitId(), getAdSource());

        // show() returns false unless the SDK reports a loaded ad.
        if (interstitialAd == null || !interstitialAd.isReady()) {
            EventTracker.getInstance().track("mediationSdk_sh_error",
                    new String[]{"adtype", "unit_id", "adsource", "reason"},
                    getAdFormat().toString(), getAdUnitId(), getAdSource(),
                    "ad not ready or interstitialAd is null");
            return false;
        }

        Logger2.info("reflectAdSource", getAdFormat() + " finishTime: " + getFinishTime() + "ms adSource " + networkName);

        // showAd() only starts the display. Playing state and show timing begin in onAdDisplayed,
        // and failures come in onAdDisplayFailed.
        interstitialAd.showAd();
        return true;
    }

    @Override
    public AdType getAdFormat() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        markLoadFinished();
        Logger2.info("ADVERTISING",
                "onAdLoaded:" + getFinishTime() + " " + getAdUnitId());
        // Every load callback counts, because interstitials have no auto-refresh. A fill resets
        // the consecutive failure count.
        failCount = 0;

        if (ad != null)
            networkName = ad.getNetworkName();

        EventTracker.getInstance().track("mediationSdk_fill", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                getAdFormat().toString(), getAdUnitId(), getAdSource(), getProcessTime());

        AdLoaderManager.getInstance().notifyLoaded(getAdUnitId(), AdType.INTERSTITIAL);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        markLoadFinished();
        String errorMessage = MaxErrorCodes.getMessage(errorCode);
        Logger2.error("ADVERTISING",
                "onAdLoadFailed:" + getFinishTime() + " " + adUnitId + " errorCode： " + errorMessage);

        AttributionData.getInstance();
        // Counts consecutive failures until the next successful load resets it.
        failCount++;

        EventTracker.getInstance().track("mediationSdk_nof", new String[]{"adtype",
                        "unit_id", "process_time", "reason"},
                getAdFormat().toString(), getAdUnitId(), getProcessTime(), errorMessage.toString());

        AdLoaderManager.getInstance().notifyLoadFailed(getAdUnitId(), AdType.INTERSTITIAL);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Logger2.info("ADVERTISING",
                "onAdDisplayed:" + getAdUnitId());

        // Show timing starts here, at actual display, not when show() is called.
        markShowStart();
        // 播放中
        setState(8);

        EventTracker.getInstance().track("mediationSdk_shed", new String[]{"adtype",
                        "unit_id", "adsource", "process_time"},
                getAdFormat().toString(), getAdUnitId(), getAdSource(), getProcessTime());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Logger2.info("ADVERTISING", "onAdHidden: " + getAdUnitId());

        EventTracker.getInstance().track("mediationSdk_clo", new String[]{"adtype",
                        "unit_id", "adsource", "process_time"},
                getAdFormat().toString(), getAdUnitId(), getAdSource(), getShowDuration());

        EventTracker.getInstance().track("gameAd_completed", new String[]{"player",
                        "adtype", "unit_id", "adsource"}, player, getAdFormat().toString(), getAdUnitId(),
                networkName);

        // Closing the interstitial is reported as a successful completion.
        AdPlayer.playCompleted(true, getAdUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Logger2.info("ADVERTISING", "onAdClicked: " + getAdUnitId());

        EventTracker.getInstance().track("mediationSdk_click",
                new String[]{"adtype", "unit_id", "adsource"},
                getAdFormat().toString(), getAdUnitId(), getAdSource());

        EventTracker.getInstance().track("gameAd_click", new String[]{"player",
                        "adtype", "adsource"}, player, getAdFormat().toString(),
                networkName);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode) {
        String errorMessage = MaxErrorCodes.getMessage(errorCode);
        Logger2.error("ADVERTISING", "onAdDisplayFailed:" + getAdUnitId()
                + " errorCode： " + errorMessage);

        AttributionData.getInstance();

        EventTracker.getInstance().track("mediationSdk_playError", new String[]{
                        "adtype", "unit_id", "adsource", "reason"}, getAdFormat().toString(),
                getAdUnitId(), getAdSource(), errorMessage.toString());

        EventTracker.getInstance().track("gameAd_failed",
                new String[]{"player", "adtype", "adsource", "reason"}, player,
                getAdFormat().toString(), getAdSource(), errorMessage);

        // A display failure is reported as an unsuccessful completion, and no state is set here.
        AdPlayer.playCompleted(false, getAdUnitId());
    }

    @Override
    public void onPlayCompleted() {
        // Only logs. The interstitial object is kept for the next loadAd().
        Logger2.info("ADVERTISING", "playCompleted:" + getAdUnitId());
    }
}
