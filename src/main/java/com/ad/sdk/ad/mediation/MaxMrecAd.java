package com.ad.sdk.ad.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ad.sdk.common.log.Logger2;
import com.ad.sdk.ad.impl.base.AdBase;
import com.ad.sdk.ad.impl.AdInfo.AdType;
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
public abstract class MaxMrecAd extends AdBase implements MaxAdViewAdListener {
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
    public void load() {
        super.load();
        awaitingFirstLoad = true;
        maxAdView = new MaxAdView(getAdUnitId(), MaxAdFormat.MREC, getActivity());

        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        maxAdView.setBackgroundColor(Color.TRANSPARENT);

        maxAdView.setListener(this);
        maxAdView.loadAd();
        // Kept hidden and not refreshing until onShown.
        maxAdView.setVisibility(View.INVISIBLE);
        maxAdView.stopAutoRefresh();
        EventTracker.getInstance().track("mediationSdk_req", new String[]{"adtype", "unit_id"}, getAdType().toString(), getAdUnitId());
    }

    @Override
    public void destroy() {
        Logger2.debug("ADVERTISING", "playCompleted:" + getAdUnitId());
        if (null != maxAdView) maxAdView.destroy();
        // Cleared so getAdView returns null after destroy.
        maxAdView = null;
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVE;
    }

    @Override
    public View getAdView() {
        // Handing out the view records a state change, even when the view is null.
        setState(4);
        return maxAdView;
    }

    /**
     * Display bookkeeping happens here rather than in onAdDisplayed, which is left empty.
     */
    public void onShown() {
        Logger2.debug("ADVERTISING", "onAdDisplayed:" + getAdUnitId());
        Logger2.debug("reflectAdSource", getAdType() + " finishTime: " + getFinishTime() + "ms adSource " + networkName);
        recordShowStart();

        setState(8);
        if (maxAdView != null) {
            maxAdView.setVisibility(View.VISIBLE);
            // Refresh runs only while the view is visible. onAdHidden stops it again.
            maxAdView.startAutoRefresh();
        }
        EventTracker.getInstance().track("mediationSdk_shed", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                getAdType().toString(), getAdUnitId(), getAdSource(), getProcessTime());
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        Logger2.debug("ADVERTISING", "onAdExpanded:" + getAdUnitId());
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        Logger2.debug("ADVERTISING", "onAdCollapsed:" + getAdUnitId());
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // only the first load of this view is reported
        if (awaitingFirstLoad) {
            awaitingFirstLoad = false;

            Logger2.debug("ADVERTISING", "onAdLoaded:" + getAdUnitId());
            recordLoadFinish();
            // A fill resets the consecutive failure count.
            failCount = 0 ;
            if (null != maxAd) networkName = maxAd.getNetworkName();
            EventTracker.getInstance().track("mediationSdk_fill", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                    getAdType().toString(), getAdUnitId(), getAdSource(), getProcessTime());
            AdLoaderManager.getInstance().notifyLoaded(getAdUnitId(), AdType.NATIVE);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        // The finish time is also recorded on failure, so process_time covers failed requests.
        recordLoadFinish();
        failCount++;
        String errorCodeDesc = MaxErrorCodes.describe(errorCode);
        Logger2.error("ADVERTISING","onAdLoadFailed:" + getAdUnitId() + " errorCode: " + errorCodeDesc);
        EventTracker.getInstance().track("mediationSdk_nof", new String[]{"adtype", "unit_id", "process_time", "reason"},
                getAdType().toString(), getAdUnitId(), getProcessTime(), errorCodeDesc.toString());
        AttributionData.clearWindowFlag();
        AdLoaderManager.getInstance().notifyFailed(getAdUnitId(), AdType.NATIVE);
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Logger2.debug("ADVERTISING", "onAdHidden:" + getAdUnitId());
        EventTracker.getInstance().track("mediationSdk_clo", new String[]{"adtype", "unit_id", "adsource", "process_time"},
                getAdType().toString(), getAdUnitId(), getAdSource(), getShowTime());
        EventTracker.getInstance().track("gameAd_completed", new String[]{"player", "adtype", "unit_id", "adsource"},
                player, getAdType().toString(), getAdUnitId(), networkName);
        if (maxAdView != null) {
            maxAdView.setVisibility(View.INVISIBLE);
            maxAdView.stopAutoRefresh();
        }

        AdPlayer.playCompleted(true, getAdUnitId());
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {
        // Ad clicked
        Logger2.debug("ADVERTISING", "onAdClicked:" + getAdUnitId());
        EventTracker.getInstance().track("mediationSdk_click", new String[]{"adtype", "unit_id", "adsource"}, getAdType().toString(), getAdUnitId(), getAdSource());
        EventTracker.getInstance().track("gameAd_click", new String[]{"player", "adtype", "adsource"}, player, getAdType().toString(), networkName);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, int errorCode) {
        String errorCodeDesc = MaxErrorCodes.describe(errorCode);
        Logger2.error("ADVERTISING","onAdDisplayFailed: adUnitId:" + getAdUnitId() + "errorCode:" + errorCodeDesc);
        AttributionData.clearWindowFlag();
        EventTracker.getInstance().track("mediationSdk_playError", new String[]{"adtype", "unit_id", "adsource", "reason"},
                getAdType().toString(), getAdUnitId(), getAdSource(), errorCodeDesc.toString());
        EventTracker.getInstance().track("gameAd_failed", new String[]{"player", "adtype", "adsource", "reason"}, player, getAdType().toString(), getAdSource(), errorCodeDesc);
        // The failed state is set before completion is reported as unsuccessful.
        setState(16);
        AdPlayer.playCompleted(false, getAdUnitId());
    }
}
