/*
 * Loads and shows a MAX rewarded video for one ad unit and acts as its listener. startLoading asks
 * MAX for an ad, and onAdLoaded or onAdLoadFailed reports the result to AdLoaderManager. show
 * clears the reward flag and starts the video, and onUserRewarded sets the flag. onAdHidden passes
 * the flag to AdPlayer.playCompleted, so only a rewarded view counts as success, while
 * onAdDisplayFailed always reports failure. Each step also sends a tracking event through
 * EventTracker.
 */
package com.ad.sdk.ad.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ad.sdk.ad.AdLoaderManager;
import com.ad.sdk.ad.AdPlayer;
import com.ad.sdk.ad.factory.AdBase;
import com.ad.sdk.analytics.EventTracker;
import com.ad.sdk.log.core.Logger2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * 激励视频：关闭时只有用户获得了奖励才算播放成功
 */
public class RewardedVideoAd extends AdBase implements MaxRewardedAdListener {
    /**
     * One MAX instance per unit id and activity, with this object registered as its listener.
     */
    private MaxRewardedAd rewardedAd;
    // 本次展示用户是否获得奖励
    private boolean rewarded = false;

    public RewardedVideoAd(@NonNull Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(this);
    }

    @Override
    public void startLoading() {
        super.startLoading();
        EventTracker.getInstance().track("mediationSdk_req",
                new String[]{"adtype", "unit_id"}, getType().toString(), getUnitId());
        // If loadAd throws, the exception is reported to AdLoaderManager as a failed load right
        // away.
        try {
            rewardedAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            AdLoaderManager.getInstance().notifyFailed(getUnitId(), AdType.REWARDED_VIDEO);
        }
    }

    @Override
    public boolean show() {
        EventTracker.getInstance().track("mediationSdk_sh",
                new String[]{"adtype", "unit_id", "adsource"}, getType().toString(), getUnitId(), getAdSource());
        // An unready ad is tracked as a show error, and false is returned without calling MAX.
        if (!rewardedAd.isReady()) {
            EventTracker.getInstance().track("mediationSdk_sh_error",
                    new String[]{"adtype", "unit_id", "adsource", "reason"}, getType().toString(),
                    getUnitId(), getAdSource(), "ad not ready");
            return false;
        }
        // Cleared before each show so that a reward from an earlier show can't make this one
        // count.
        rewarded = false;
        rewardedAd.showAd();
        return true;
    }

    @Override
    public void release() {
        Logger2.info("ADVERTISING", "playCompleted:" + getUnitId());
    }

    @Override
    public AdType getType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        finishLoading();
        // A successful load resets the failure count that onAdLoadFailed increments.
        failCount = 0;
        // With a null ad the previous ad source is kept.
        if (ad != null)
            adSource = ad.getNetworkName();
        EventTracker.getInstance().track("mediationSdk_fill", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                getType().toString(), getUnitId(), getAdSource(), getLoadingTime());
        AdLoaderManager.getInstance().notifyLoaded(getUnitId(), AdType.REWARDED_VIDEO);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        finishLoading();
        // Stores the readable error name, for example "NO_FILL" for 204, for the event below and
        // for later reads of errorMessage.
        errorMessage = MaxErrorCodes.getMessage(errorCode);
        Logger2.error("ADVERTISING", "onAdLoadFailed:" + adUnitId + " errorCode: " + errorMessage);
        failCount++;
        EventTracker.getInstance().track("mediationSdk_nof", new String[]{"adtype", "unit_id", "process_time", "reason"},
                getType().toString(), getUnitId(), getLoadingTime(), errorMessage);
        AdLoaderManager.getInstance().notifyFailed(getUnitId(), AdType.REWARDED_VIDEO);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        markShowStart();
        // onAdDisplayed is the only place in this class that sets state 8.
        setState(8);
        EventTracker.getInstance().track("mediationSdk_shed", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                getType().toString(), getUnitId(), getAdSource(), getLoadingTime());
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Logger2.info("ADVERTISING", "onUserRewarded: " + getUnitId());
        rewarded = true;
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        EventTracker.getInstance().track("mediationSdk_clo", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                getType().toString(), getUnitId(), getAdSource(), getShowDuration());
        // Only a rewarded view is tracked as completed; otherwise errorMessage records why the
        // play failed.
        if (rewarded) {
            EventTracker.getInstance().track("gameAd_completed", new String[]{"player", "adtype", "unit_id", "adsource"},
                    tag, getType().toString(), getUnitId(), adSource);
        } else {
            errorMessage = "closed before the reward";
        }
        // The reward flag alone decides the play result passed to AdPlayer.
        AdPlayer.playCompleted(rewarded, getUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        EventTracker.getInstance().track("gameAd_click", new String[]{"player", "adtype", "adsource"},
                tag, getType().toString(), adSource);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode) {
        errorMessage = MaxErrorCodes.getMessage(errorCode);
        EventTracker.getInstance().track("gameAd_failed", new String[]{"player", "adtype", "adsource", "reason"},
                tag, getType().toString(), getAdSource(), errorMessage);
        // A failed display always ends the play as unsuccessful.
        AdPlayer.playCompleted(false, getUnitId());
    }
}
