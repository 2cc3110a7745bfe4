package com.ad.sdk.ad.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ad.sdk.log.core.Logger2;
import com.ad.sdk.ad.factory.strategy.StrategyAdBase;
import com.ad.sdk.ad.factory.AdBase.AdType;
import com.ad.sdk.ad.AdLoaderManager;
import com.ad.sdk.ad.AdPlayer;
import com.ad.sdk.base.AttributionData;
import com.ad.sdk.analytics.EventTracker;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * MAX MREC view that subclasses place. It stays hidden with auto-refresh stopped, and becomes
 * visible and refreshing only between onShown and onAdHidden.
 */
public abstract class MaxMrecAd extends StrategyAdBase implements MaxAdViewAdListener {
    protected MaxAdView maxAdView;
    /**
     * Reset on every load. onAdLoaded reports only the first fill of each view, so later
     * auto-refresh loads are not counted as fills.
     */
    private boolean awaitingFirstLoad = true;
    private final float widthPx = AppLovinSdkUtils.dpToPx(getActivity(), 300);
    private final float heightPx = AppLovinSdkUtils.dpToPx(getActivity(), 250);

    public MaxMrecAd(@NonNull Activity activity, @NonNull String adUnitId) {
        super(activity, adUnitId);
    }

    @Override
    public void startLoading() {
        super.startLoading();
        awaitingFirstLoad = true;
        maxAdView = new MaxAdView(getUnitId(), MaxAdFormat.MREC, getActivity());

        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        maxAdView.setBackgroundColor(Color.TRANSPARENT);

        maxAdView.setListener(this);
        maxAdView.loadAd();
        // Kept hidden and not refreshing until onShown.
        maxAdView.setVisibility(View.INVISIBLE);
        maxAdView.stopAutoRefresh();
        EventTracker.getInstance().track("mediationSdk_req", new String[]{"adtype", "unit_id"}, getType().toString(), getUnitId());
    }

    @Override
    public void release() {
        Logger2.debug("ADVERTISING", "playCompleted:" + getUnitId());
        if (null != maxAdView) maxAdView.destroy();
        // Cleared so getView returns null after destroy.
        maxAdView = null;
    }

    @Override
    public AdType getType() {
        return AdType.NATIVE;
    }

    @Override
    public View getView() {
        // Handing out the view records a state change, even when the view is null.
        setState(4);
        return maxAdView;
    }

    /**
     * Display bookkeeping happens here rather than in onAdDisplayed, which is left empty.
     */
    public void onShown() {
        Logger2.debug("ADVERTISING", "onAdDisplayed:" + getUnitId());
        Logger2.debug("reflectAdSource", getType() + " finishTime: " + getLoadingTime() + "ms adSource " + adSource);
        markShowStart();

        setState(8);
        if (maxAdView != null) {
            maxAdView.setVisibility(View.VISIBLE);
            // Refresh runs only while the view is visible. onAdHidden stops it again.
            maxAdView.startAutoRefresh();
        }
        EventTracker.getInstance().track("mediationSdk_shed", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                getType().toString(), getUnitId(), getAdSource(), getLoadingTime());
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        Logger2.debug("ADVERTISING", "onAdExpanded:" + getUnitId());
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        Logger2.debug("ADVERTISING", "onAdCollapsed:" + getUnitId());
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // only the first load of this view is reported
        if (awaitingFirstLoad) {
            awaitingFirstLoad = false;

            Logger2.debug("ADVERTISING", "onAdLoaded:" + getUnitId());
            finishLoading();
            // A fill resets the consecutive failure count.
            failCount = 0 ;
            if (null != maxAd) adSource = maxAd.getNetworkName();
            EventTracker.getInstance().track("mediationSdk_fill", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                    getType().toString(), getUnitId(), getAdSource(), getLoadingTime());
            AdLoaderManager.getInstance().notifyLoaded(getUnitId(), AdType.NATIVE);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        // The finish time is also recorded on failure, so process_time covers failed requests.
        finishLoading();
        failCount++;
        errorMessage = MaxErrorCodes.getMessage(errorCode);
        Logger2.error("ADVERTISING","onAdLoadFailed:" + getUnitId() + " errorCode: " + errorMessage);
        EventTracker.getInstance().track("mediationSdk_nof", new String[]{"adtype", "unit_id", "process_time", "reason"},
                getType().toString(), getUnitId(), getLoadingTime(), errorMessage);
        AttributionData.clearWindowFlag();
        AdLoaderManager.getInstance().notifyFailed(getUnitId(), AdType.NATIVE);
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Logger2.debug("ADVERTISING", "onAdHidden:" + getUnitId());
        EventTracker.getInstance().track("mediationSdk_clo", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                getType().toString(), getUnitId(), getAdSource(), getShowDuration());
        EventTracker.getInstance().track("gameAd_completed", new String[]{"player", "adtype", "unit_id", "adsource"},
                tag, getType().toString(), getUnitId(), adSource);
        if (maxAdView != null) {
            maxAdView.setVisibility(View.INVISIBLE);
            maxAdView.stopAutoRefresh();
        }

        AdPlayer.playCompleted(true, getUnitId());
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
        // Ad clicked
        Logger2.debug("ADVERTISING", "onAdClicked:" + getUnitId());
        EventTracker.getInstance().track("mediationSdk_click", new String[]{"adtype", "unit_id", "adsource"}, getType().toString(), getUnitId(), getAdSource());
        EventTracker.getInstance().track("gameAd_click", new String[]{"player", "adtype", "adsource"}, tag, getType().toString(), adSource);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, int errorCode) {
        errorMessage = MaxErrorCodes.getMessage(errorCode);
        Logger2.error("ADVERTISING","onAdDisplayFailed: adUnitId:" + getUnitId() + "errorCode:" + errorMessage);
        AttributionData.clearWindowFlag();
        EventTracker.getInstance().track("mediationSdk_playError", new String[]{"adtype", "unit_id", "adsource", "reason"},
                getType().toString(), getUnitId(), getAdSource(), errorMessage);
        EventTracker.getInstance().track("gameAd_failed", new String[]{"player", "adtype", "adsource", "reason"}, tag, getType().toString(), getAdSource(), errorMessage);
        // The failed state is set before completion is reported as unsuccessful.
        setState(16);
        AdPlayer.playCompleted(false, getUnitId());
    }
}
